/*
 * Moshi adapter pair turning a JSON string into an android Uri with Uri.parse and writing it back
 * with Uri.toString.
 */
package cz.zaltarex.lepsitv.helpers

import android.net.Uri
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class UriAdapter {
    @FromJson
    fun fromJson(string: String?): Uri = Uri.parse(string)

    @ToJson
    fun toJson(uri: Uri) = uri.toString()
}
