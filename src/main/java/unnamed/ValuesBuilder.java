/*
 * Builds a ValuesMessage, starting from its default instance. Each mutator calls copyOnWrite
 * before changing the message held in instance, then returns this for chaining.
 */
package unnamed;

public final class ValuesBuilder extends BaseAdapter implements Callbacks {
   public ValuesBuilder(BuilderMarker marker) {
      super(ValuesMessage.getDefaultInstance());
   }

   /**
    * Adds each element of the iterable in turn through ValuesMessage.addAllValues.
    */
   public final ValuesBuilder addAllValues(Iterable values) {
      // copyOnWrite must come before every change, so edits apply to the builder's own message
      // rather than the shared default.
      this.copyOnWrite();
      ValuesMessage.addAllValues((ValuesMessage) this.instance, values);
      return this;
   }

   public final ValuesBuilder addValue(ValueEntry value) {
      this.copyOnWrite();
      ValuesMessage.addValue((ValuesMessage) this.instance, value);
      return this;
   }
}
