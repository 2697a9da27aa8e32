/*
 * Reads and writes RadioInfo, a title, an artist and an image held as bytes. Every field is
 * optional: an absent key and an explicit null both yield null, and unknown keys are skipped. The
 * byte-array adapter comes from the Moshi instance, so the way the image is encoded on the wire
 * depends on the adapters registered there.
 */
package cz.zaltarex.lepsitv.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RadioInfoJsonAdapter(moshi: Moshi) : JsonAdapter<RadioInfo>() {
    /**
     * Wire keys "tile", "artist" and "obr" map to _title, _artist and _img, and their positions set
     * the when indexes below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("tile", "artist", "obr")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "_title")
    /**
     * Resolved through the Moshi instance at construction, so a ByteArray adapter must already be
     * registered when this adapter is built.
     */
    private val nullableByteArrayAdapter: JsonAdapter<ByteArray?> = moshi.adapter(ByteArray::class.java, emptySet(), "_img")

    override fun toString(): String = buildString(31) { append("GeneratedJsonAdapter(").append("RadioInfo").append(')') }

    /**
     * Values go into locals first, and RadioInfo is constructed only after endObject, so a
     * truncated object fails before any instance exists.
     */
    override fun fromJson(reader: JsonReader): RadioInfo {
        return reader.run {
            var title: String? = null
            var artist: String? = null
            var img: ByteArray? = null
            beginObject()
            while (hasNext()) {
                when (selectName(options)) {
                    // A repeated "tile" key replaces the earlier title.
                    0 -> title = nullableStringAdapter.fromJson(this)
                    1 -> artist = nullableStringAdapter.fromJson(this)
                    2 -> img = nullableByteArrayAdapter.fromJson(this)
                    -1 -> {
                        skipName()
                        skipValue()
                    }
                }
            }
            endObject()
            RadioInfo(
                _title = title,
                _artist = artist,
                _img = img
            )
        }
    }

    /**
     * Writes the same three keys fromJson reads, so a round trip keeps all fields; a null
     * RadioInfo throws.
     */
    override fun toJson(writer: JsonWriter, value_: RadioInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            name("tile")
            nullableStringAdapter.toJson(this, value_._title)
            name("artist")
            nullableStringAdapter.toJson(this, value_._artist)
            name("obr")
            nullableByteArrayAdapter.toJson(this, value_._img)
            endObject()
        }
    }
}
