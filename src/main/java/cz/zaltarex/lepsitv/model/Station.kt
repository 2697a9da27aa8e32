/*
 * Holds one radio station's id, name, stream URI, DRM licence URL, info URL and polling interval,
 * read from JSON by kotlinx.serialization under the serial names shown. Runtime values (metadata
 * text, playback state and the decoded image) are marked transient, so serialization skips them.
 * The parcel format still carries metadata and playback state, but not the image. Equality and
 * hashing use the id alone, sorting uses the name, and streamEquals compares stream URIs.
 * writeToParcel and the Parcel constructor, reached through CREATOR, must keep the same field
 * order.
 */
package cz.zaltarex.lepsitv.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import cz.alrino.android.fw.DebugLog
import cz.zaltarex.lepsitv.helpers.UriAsStringSerializer

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
class Station(
    @SerialName("id") var stationId: Int,
    @SerialName("nazev") var stationName: String?,
    @SerialName("url")
    @Serializable(with = UriAsStringSerializer::class)
    var streamUri: Uri?,
    @SerialName("drm") var drmLicenseUrl: String?,
    @SerialName("interval") var infoCheckInterval: Int,
    @SerialName("url_song") var stationInfoUrl: String?
) : Cloneable, Comparable<Station>, Parcelable {

    /**
     * After deserialization, transient fields hold these defaults rather than anything from the
     * JSON.
     */
    @Transient var metadata: String? = null

    @Transient var playbackState: Int = 0

    @Transient var stationImage: Bitmap? = null
        /**
         * Outside code can change the image only through setStationImage, which decodes raw bytes.
         */
        private set

    /**
     * Every other secondary constructor starts from these zero and null values, then fills in only
     * some fields.
     */
    constructor() : this(0, null, null, null, 0, null)

    private fun initializePlaybackState() {
        playbackState = 3
    }

    constructor(streamUri: Uri?) : this() {
        this.streamUri = streamUri
    }

    constructor(streamUrl: String?) : this(
        streamUrl?.let { Uri.parse(it) }
    )

    constructor(streamUrl: String?, drmUrl: String?) : this(
        streamUrl?.let { Uri.parse(it) }
    ) {
        drmLicenseUrl = drmUrl
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the same Uri and Bitmap instances.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()

    /**
     * Orders by name ignoring case, so "abc" sorts before "Bcd". Both names must be non-null, or
     * the !! operator throws.
     */
    override fun compareTo(other: Station): Int =
        stationName!!.compareTo(other.stationName!!, ignoreCase = true)

    override fun describeContents(): Int = 0

    /**
     * Two stations with the same id are equal even if their names or URIs differ, which matches
     * hashCode. The javaClass check makes a subclass instance unequal to a plain Station.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val s = other as Station
        return stationId == s.stationId
    }

    override fun hashCode(): Int {
        return stationId
    }

    /**
     * Reset the playback state of a station.
     */
    fun resetState() {
        initializePlaybackState()
    }

    /**
     * Set the interval for requesting station information.
     *
     * @param interval
     * The time interval.
     */
    fun setInterval(interval: Int) {
        infoCheckInterval = interval
    }

    /**
     * Set the image supplied with a station.
     *
     * @param image
     * The byte array with the station image.
     */
    fun setStationImage(image: ByteArray?) {
        // Clearing the image first means a null array or a failed decode leaves no image, not the
        // previous one.
        stationImage = null
        image?.let { array ->
            stationImage =
                BitmapFactory.decodeByteArray(array, 0, array.size)
            if (stationImage == null) DebugLog.e("Station.getStationImage() - decoding image failed")
        }
    }

    fun streamEquals(station: Station): Boolean = streamUri == station.streamUri

    override fun toString(): String {
        return "Station{" +
                "mStationName='$stationName'" +
                ", mStreamUri=$streamUri" +
                ", mPlayback=$playbackState" +
                ", mInterval=$infoCheckInterval" +
                ", mStationInfoUrl=$stationInfoUrl" +
                ", mDrmLicenceUrl=$drmLicenseUrl" +
                "}"
    }

    /**
     * The write order here must match the read order in the Parcel constructor. stationImage is
     * not written, so a parceled copy arrives without an image.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(stationId)
        dest.writeString(stationName)
        dest.writeParcelable(streamUri, flags)
        dest.writeInt(playbackState)
        dest.writeString(metadata)
        dest.writeInt(infoCheckInterval)
        dest.writeString(stationInfoUrl)
        dest.writeString(drmLicenseUrl)
    }

    constructor(`in`: Parcel) : this() {
        stationId = `in`.readInt()
        stationName = `in`.readString()
        streamUri = readUriCompat(`in`)
        playbackState = `in`.readInt()
        metadata = `in`.readString()
        infoCheckInterval = `in`.readInt()
        stationInfoUrl = `in`.readString()
        drmLicenseUrl = `in`.readString()
    }

    companion object {
        private fun readUriCompat(parcel: Parcel): Uri? {
            // API 33 (TIRAMISU) adds the typed readParcelable overload; older versions fall back
            // to the deprecated untyped call.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                parcel.readParcelable(Uri::class.java.classLoader, Uri::class.java)
            } else {
                @Suppress("DEPRECATION")
                parcel.readParcelable(Uri::class.java.classLoader)
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Station> = object : Parcelable.Creator<Station> {
            override fun createFromParcel(`in`: Parcel): Station = Station(`in`)

            override fun newArray(size: Int): Array<Station?> = arrayOfNulls(size)
        }
    }
}
