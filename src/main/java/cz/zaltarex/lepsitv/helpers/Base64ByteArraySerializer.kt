package cz.zaltarex.lepsitv.helpers

import cz.zaltarex.lepsitv.core.Base64Adapter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Bytes as a Base64 string (a data URI prefix is allowed), as [Base64Adapter] reads them.
 */
internal object Base64ByteArraySerializer : KSerializer<ByteArray?> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Base64ByteArray", PrimitiveKind.STRING).nullable

    override fun deserialize(decoder: Decoder): ByteArray? {
        return decoder.decodeJsonStringOrNull()?.let { Base64Adapter().fromJson(it) }
    }

    override fun serialize(encoder: Encoder, value: ByteArray?) {
        return encoder.encodeJsonStringOrNull(value?.let { Base64Adapter().toJson(it) })
    }
}
