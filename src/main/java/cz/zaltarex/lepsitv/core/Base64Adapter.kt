/*
 * Moshi adapter pair that converts between base64 text and byte arrays, first stripping a leading
 * data-URI prefix ending in ";base64," when reading.
 */
package cz.zaltarex.lepsitv.core

import android.util.Base64
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class Base64Adapter {
    @FromJson
    fun fromJson(string: String): ByteArray = Base64.decode(string.replaceFirst("data:.*?;base64,".toRegex(), ""), Base64.NO_WRAP)

    @ToJson
    fun toJson(bytes: ByteArray?): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
