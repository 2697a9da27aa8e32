/*
 * Serializable now-playing info made of a title, an artist and an image, with the image carried as
 * Base64 in the JSON field obr. The getters turn a null title or artist into an empty string, and
 * equals, hashCode and toString all read through them, so a null title and an empty title compare
 * equal.
 */
package cz.zaltarex.lepsitv.model

import cz.zaltarex.lepsitv.helpers.Base64ByteArraySerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

@Serializable
class RadioInfo(
        @SerialName("tile")
        var _title: String?,
        @SerialName("artist")
        var _artist: String?,
        @SerialName("obr")
        @Serializable(with = Base64ByteArraySerializer::class)
        var _img: ByteArray?
)
{
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is RadioInfo)
            return false

        if (getTitle() != other.getTitle())
            return false
        if (getArtist() != other.getArtist())
            return false
        // Compares the bytes themselves, not array identity, and two null images count as equal.
        if (!getImg().contentEquals(other.getImg()))
            return false
        return true
    }

    override fun hashCode(): Int {
        var result = getTitle().hashCode()
        result = 31 * result + getArtist().hashCode()
        result = 31 * result + getImg().contentHashCode()
        return result
    }

    override fun toString(): String {
        return "RadioInfo [title = ${getTitle()}, artist = ${getArtist()}, img = ${getImg()}]"
    }

    fun getArtist(): String = _artist ?: ""

    fun getImg(): ByteArray? = _img

    fun getTitle(): String = _title ?: ""
}
