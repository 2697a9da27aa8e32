/*
 * Reads and writes RadioData as an object with an "id" integer and a "list" array of Station.
 * Unlike constructor-based adapters, it builds RadioData with its no-argument constructor and
 * overwrites only the fields found in the input, so absent keys keep whatever defaults RadioData
 * sets. A present key holding JSON null throws instead of falling back.
 */
package cz.zaltarex.lepsitv.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RadioDataJsonAdapter(moshi: Moshi) : JsonAdapter<RadioData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "list")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    /**
     * The parameterized List<Station> type makes Moshi hand each array element to whichever
     * Station adapter it has registered.
     */
    private val listOfStationAdapter: JsonAdapter<List<Station>> = moshi.adapter(Types.newParameterizedType(List::class.java, Station::class.java), emptySet(), "list")

    override fun toString(): String = buildString(31) { append("GeneratedJsonAdapter(").append("RadioData").append(')') }

    override fun fromJson(reader: JsonReader): RadioData {
        return reader.run {
            var id: Int? = null
            var list: List<Station>? = null
            beginObject()
            while (hasNext()) {
                val index = selectName(options)
                when (index) {
                    // A repeated "id" overwrites the earlier value; a JSON null throws.
                    0 -> id = intAdapter.fromJson(this) ?: throw Util.unexpectedNull("id", "id", this)
                    1 -> list = listOfStationAdapter.fromJson(this) ?: throw Util.unexpectedNull("list", "list", this)
                    -1 -> {
                        skipName()
                        skipValue()
                    }
                }
            }
            endObject()
            // The elvis keeps the constructor default when a key was absent; for example, input
            // {"list":[]} gives an empty list and leaves id at its default.
            RadioData().apply {
                this.id = id ?: this.id
                this.list = list ?: this.list
            }
        }
    }

    /**
     * Writes both keys in fixed order; a null RadioData throws.
     */
    override fun toJson(writer: JsonWriter, value_: RadioData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            name("id")
            intAdapter.toJson(this, value_.id)
            name("list")
            listOfStationAdapter.toJson(this, value_.list)
            endObject()
        }
    }
}
