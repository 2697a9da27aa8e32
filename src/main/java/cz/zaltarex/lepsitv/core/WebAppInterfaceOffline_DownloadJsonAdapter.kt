/*
 * Converts WebAppInterfaceOffline.Download to and from a JSON object with seven required fields,
 * delegating each value to a primitive adapter obtained once from the Moshi instance. Reading
 * collects each field into a nullable local, so keys may arrive in any order and a repeated key
 * overwrites the earlier value. The object is built only after the closing brace is consumed, and
 * only if every field was seen. Writing always emits all seven keys in one fixed order, whatever
 * order the input had.
 */
package cz.zaltarex.lepsitv.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WebAppInterfaceOffline_DownloadJsonAdapter(moshi: Moshi) : JsonAdapter<WebAppInterfaceOffline.Download>() {
    /**
     * The position of each name here is the index selectName returns, so the when branches in
     * fromJson depend on this order; reordering the list without renumbering the branches would
     * assign values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "state", "failureReason", "progress", "downloaded", "size", "startTimeMs")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Shared by both "state" and "failureReason"; the name passed here only labels errors.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "state")

    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(), "progress")

    /**
     * Shared by "downloaded", "size" and "startTimeMs".
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "downloaded")


    override fun toString(): String {
        return buildString(53) {
            append("GeneratedJsonAdapter(").append("WebAppInterfaceOffline.Download").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): WebAppInterfaceOffline.Download {
        var id: String? = null
        var state : Int? = null
        var failureReason : Int? = null
        var progress: Float? = null
        var downloaded: Long? = null
        var size: Long? = null
        var startTimeMs: Long? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present key with JSON null throws at once through Util.unexpectedNull, which
                // is separate from the missing-key check at construction.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> state = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state", "state", reader)
                2 -> failureReason = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("failureReason", "failureReason", reader)
                3 -> progress = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("progress", "progress", reader)
                4 -> downloaded = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("downloaded", "downloaded", reader)
                5 -> size = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size", reader)
                6 -> startTimeMs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startTimeMs", "startTimeMs", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every field is required: an absent key throws through Util.missingProperty, naming the
        // first absent field in constructor-argument order; for example, an input holding only id
        // and state reports failureReason.
        return WebAppInterfaceOffline.Download(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                state = state ?: throw Util.missingProperty("state", "state", reader),
                failureReason = failureReason ?: throw Util.missingProperty("failureReason", "failureReason", reader),
                progress = progress ?: throw Util.missingProperty("progress", "progress", reader),
                downloaded = downloaded ?: throw Util.missingProperty("downloaded", "downloaded", reader),
                size = size ?: throw Util.missingProperty("size", "size", reader),
                startTimeMs = startTimeMs ?: throw Util.missingProperty("startTimeMs", "startTimeMs", reader)
        )
    }

    /**
     * A null value is rejected rather than written as JSON null; callers needing null output must
     * wrap the adapter in nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: WebAppInterfaceOffline.Download?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("state")
        intAdapter.toJson(writer, value_.state)
        writer.name("failureReason")
        intAdapter.toJson(writer, value_.failureReason)
        writer.name("progress")
        floatAdapter.toJson(writer, value_.progress)
        writer.name("downloaded")
        longAdapter.toJson(writer, value_.downloaded)
        writer.name("size")
        longAdapter.toJson(writer, value_.size)
        writer.name("startTimeMs")
        longAdapter.toJson(writer, value_.startTimeMs)
        writer.endObject()
    }
}
