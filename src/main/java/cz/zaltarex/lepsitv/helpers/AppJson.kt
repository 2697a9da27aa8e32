package cz.zaltarex.lepsitv.helpers

import kotlinx.serialization.json.Json
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * The app's JSON format: keys the models do not know are skipped.
 */
val appJson = Json { ignoreUnknownKeys = true }

/**
 * Reads a string, or null for a JSON null.
 */
fun Decoder.decodeJsonStringOrNull(): String? = if (decodeNotNullMark()) decodeString() else decodeNull()

fun Encoder.encodeJsonStringOrNull(value: String?) = if (value == null) encodeNull() else encodeString(value)
