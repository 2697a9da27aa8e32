/*
 * Moshi adapter pair that reads an empty JSON string as null and writes any string back unchanged.
 */
package cz.zaltarex.lepsitv

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class NoEmptyStringAdapter {
    @FromJson
    fun fromJson(string: String) = if (string.isEmpty()) null else string

    @ToJson
    fun toJson(string: String) = string
}
