/*
 * Reads and writes Station, mapping the JSON keys "id", "nazev", "url", "drm", "interval" and
 * "url_song" onto its properties. The Station is created with its no-argument constructor and then
 * only fields present in the input are assigned. Integer fields use the elvis fallback, so absent
 * keys keep defaults and JSON null throws. Nullable fields use boolean flags to tell an absent
 * key, which keeps the default, from an explicit null, which overwrites it.
 */
package cz.zaltarex.lepsitv.model

import android.net.Uri
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StationJsonAdapter(moshi: Moshi) : JsonAdapter<Station>() {
    /**
     * The when indexes in fromJson follow this order, with 0 for "id" through 5 for "url_song".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "nazev", "url", "drm", "interval", "url_song")

    /**
     * Shared by "id" and "interval"; errors name the Kotlin property first and the JSON key
     * second.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "stationId")

    /**
     * Shared by "nazev", "drm" and "url_song".
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "stationName")

    private val nullableUriAdapter: JsonAdapter<Uri?> = moshi.adapter(Uri::class.java, emptySet(), "streamUri")

    override fun toString(): String = buildString(29) { append("GeneratedJsonAdapter(").append("Station").append(')') }

    override fun fromJson(reader: JsonReader): Station {
        return reader.run {
            var stationId: Int? = null
            var stationName: String? = null
            // Each Set flag records that its key appeared, even when the value was null, because
            // the nullable local alone cannot tell absence from null.
            var stationNameSet = false
            var streamUri: Uri? = null
            var streamUriSet = false
            var drmLicenseUrl: String? = null
            var drmLicenseUrlSet = false
            var infoCheckInterval: Int? = null
            var stationInfoUrl: String? = null
            var stationInfoUrlSet = false
            beginObject()
            while (hasNext()) {
                when (selectName(options)) {
                    0 -> stationId = intAdapter.fromJson(this) ?: throw Util.unexpectedNull("stationId", "id", this)
                    1 -> {
                        stationName = nullableStringAdapter.fromJson(this)
                        stationNameSet = true
                    }
                    2 -> {
                        streamUri = nullableUriAdapter.fromJson(this)
                        streamUriSet = true
                    }
                    3 -> {
                        drmLicenseUrl = nullableStringAdapter.fromJson(this)
                        drmLicenseUrlSet = true
                    }
                    // JSON null for "interval" throws; a missing key falls back to the Station
                    // default.
                    4 -> infoCheckInterval = intAdapter.fromJson(this) ?: throw Util.unexpectedNull("infoCheckInterval", "interval", this)
                    5 -> {
                        stationInfoUrl = nullableStringAdapter.fromJson(this)
                        stationInfoUrlSet = true
                    }
                    -1 -> {
                        // Unknown name, skip it.
                        skipName()
                        skipValue()
                    }
                }
            }
            endObject()
            // Example: {"id":5,"url":null} sets stationId to 5 and streamUri to null, while
            // stationName, drmLicenseUrl, stationInfoUrl and infoCheckInterval keep their
            // constructor defaults.
            Station().apply {
                this.stationId = stationId ?: this.stationId
                if (stationNameSet) {
                    this.stationName = stationName
                }
                if (streamUriSet) {
                    this.streamUri = streamUri
                }
                if (drmLicenseUrlSet) {
                    this.drmLicenseUrl = drmLicenseUrl
                }
                this.infoCheckInterval = infoCheckInterval ?: this.infoCheckInterval
                if (stationInfoUrlSet) {
                    this.stationInfoUrl = stationInfoUrl
                }
            }
        }
    }

    /**
     * Always writes all six keys in fixed order, passing null properties to the nullable adapters;
     * a null Station throws.
     */
    override fun toJson(writer: JsonWriter, value_: Station?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            name("id")
            intAdapter.toJson(this, value_.stationId)
            name("nazev")
            nullableStringAdapter.toJson(this, value_.stationName)
            name("url")
            nullableUriAdapter.toJson(this, value_.streamUri)
            name("drm")
            nullableStringAdapter.toJson(this, value_.drmLicenseUrl)
            name("interval")
            intAdapter.toJson(this, value_.infoCheckInterval)
            name("url_song")
            nullableStringAdapter.toJson(this, value_.stationInfoUrl)
            endObject()
        }
    }
}
