/*
 * Reads and writes SourceItem, whose appUrl property travels under the JSON key "app" and message
 * under "message". Both fields are optional, so an absent key and an explicit null both leave the
 * property null, and unknown keys are skipped. Writing always emits both keys, passing nulls
 * through the nullable string adapter.
 */
package cz.zaltarex.lepsitv.fallback

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SourceItemJsonAdapter(moshi: Moshi) : JsonAdapter<SourceItem>() {
    /**
     * Index 0 is "app" and index 1 is "message"; the when branches below rely on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("app", "message")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "appUrl")

    override fun toString(): String = buildString(32) { append("GeneratedJsonAdapter(").append("SourceItem").append(')') }

    override fun fromJson(reader: JsonReader): SourceItem {
        return reader.run {
            var appUrl: String? = null
            var message: String? = null
            beginObject()
            while (hasNext()) {
                when (selectName(options)) {
                    // No null check here: a JSON null for "app" is accepted and gives a null
                    // appUrl.
                    0 -> appUrl = nullableStringAdapter.fromJson(this)
                    1 -> message = nullableStringAdapter.fromJson(this)
                    -1 -> {
                        skipName()
                        skipValue()
                    }
                }
            }
            endObject()
            SourceItem(
                appUrl = appUrl,
                message = message
            )
        }
    }

    /**
     * A null SourceItem throws instead of producing JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: SourceItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            name("app")
            nullableStringAdapter.toJson(this, value_.appUrl)
            name("message")
            nullableStringAdapter.toJson(this, value_.message)
            endObject()
        }
    }
}
