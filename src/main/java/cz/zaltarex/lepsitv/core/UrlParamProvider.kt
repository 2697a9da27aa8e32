/*
 * Builds query-string URIs from a map of parameters fixed at construction. getUrl appends every
 * map entry to a given URL. getUrlWithTemplate rebuilds the URL's own query and fills values
 * written as {name} from the map. addAdditionalParameters appends Bundle extras after turning them
 * into text. The map is the only state, so the methods can be called in any order.
 */
package cz.zaltarex.lepsitv.core

import android.net.Uri
import android.os.Bundle
import androidx.core.net.toUri

open class UrlParamProvider(private val parameters: Map<String, String>) {

    // Funkce pro převod Bundle na Map
    private fun toMap(bundle: Bundle): Map<String, String> {
        // Only String, Number and Boolean values are kept, each turned into text: an Int 5 becomes
        // "5" and true becomes "true". Nulls, arrays and other types are dropped.
        return bundle.keySet().map { key ->
            key to bundle.get(key) // Uložení všech hodnot jako Any
        }.filter { (_, value) ->
            value is String || value is Number || value is Boolean // Filtrování nepodporovaných typů
        }.associate { (key, value) ->
            key to value.toString() // Převod hodnot na String
        }
    }

    fun addAdditionalParameters(uri: Uri, additionalParameters: Bundle): Uri {
        val uriBuilder = uri.buildUpon()
        // appendQueryParameter adds a pair and never replaces one, so a key already in the URI
        // ends up twice.
        toMap(additionalParameters).forEach { (key, value) ->
            uriBuilder.appendQueryParameter(key, value)
        }
        return uriBuilder.build()
    }

    fun getParameters(): Map<String, String> {
        return parameters
    }

    fun getUrl(url: String) : Uri {
        val uri = url.toUri()
        val uriBuilder = uri.buildUpon()

        // Existing query pairs stay in place, and a key present both in the URL and in the map
        // appears twice.
        parameters.forEach { (key, value) ->
            uriBuilder.appendQueryParameter(key, value)
        }

        return uriBuilder.build()
    }

    fun getUrlWithTemplate(url: String) : Uri {
        val uri = url.toUri()
        val uriBuilder = uri.buildUpon()
        // The query is cleared so only the rewritten pairs below remain. Example: ?d={device}&x=1
        // with device=tv gives ?d=tv&x=1. A placeholder whose name is missing from the map drops
        // that pair.
        uriBuilder.clearQuery()

        // queryParameterNames holds each key once, and getQueryParameter returns its first value,
        // so repeated keys collapse to one pair.
        uri.queryParameterNames.forEach { key ->
            val value = uri.getQueryParameter(key) ?: ""

            // Extrahuj klíč z formátu "{key}"
            val paramKey = value.trim('{', '}')
            val paramValue = parameters[paramKey]

            if (value.startsWith("{")) {
                if (paramValue != null) {
                    uriBuilder.appendQueryParameter(key, paramValue)
                }
            } else {
                uriBuilder.appendQueryParameter(key, value)
            }
        }

        return uriBuilder.build()
    }

    companion object {
        const val DEVICE = "device"
        const val DEVICE_ID = "device_id"
        const val STORE = "store"
        const val TIME = "time"
    }
}
