/*
 * Turns UUID values into their string form and parses them back from a decoded string. A primitive
 * string-kind descriptor named "kotlin.uuid.Uuid" is the single shared descriptor for this.
 */
package unnamed;

public final class UuidSerializer implements ValueSerializer {
   public static final UuidSerializer INSTANCE = new UuidSerializer();
   public static final TypeDescriptor descriptor;

   @Override
   public TypeDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public void serialize(Encoder encoder, Object value) {
      // The value is cast to UuidValue, so any other type fails here with ClassCastException.
      this.encodeUuid(encoder, (UuidValue)value);
   }

   @Override
   public UuidValue deserialize(Decoder decoder) {
      decoder.getClass();
      return UuidValue.Companion.parse(decoder.decodeString());
   }

   public void encodeUuid(Encoder encoder, UuidValue uuid) {
      encoder.getClass();
      uuid.getClass();
      encoder.encodeString(uuid.toString());
   }

   static {
      // Built once when the class initializes. getDescriptor returns this same instance every
      // time.
      descriptor = new PrimitiveDescriptor("kotlin.uuid.Uuid", PrimitiveKind.StringKind.INSTANCE);
   }
}
