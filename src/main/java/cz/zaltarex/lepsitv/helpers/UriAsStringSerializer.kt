/*
 * Converts a nullable Uri to and from its string form with the JSON helpers, so a null Uri is
 * written and read as null; the descriptor is marked nullable to match.
 */
package cz.zaltarex.lepsitv.helpers

import android.net.Uri
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object UriAsStringSerializer : KSerializer<Uri?> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("UriAsString", PrimitiveKind.STRING).nullable

    override fun deserialize(decoder: Decoder): Uri? {
        // Uri.parse runs only when a non-null string was decoded.
        return decoder.decodeJsonStringOrNull()?.let { Uri.parse(it) }
    }

    override fun serialize(encoder: Encoder, value: Uri?) {
        return encoder.encodeJsonStringOrNull(value?.toString())
    }
}
