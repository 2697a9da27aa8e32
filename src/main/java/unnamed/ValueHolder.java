/*
 * Mutable serializable box for one object. toString gives the value's string, or "null" when it is
 * empty.
 */
package unnamed;

import java.io.Serializable;

public final class ValueHolder implements Serializable {
   public Object value;

   @Override
   public String toString() {
      return String.valueOf(this.value);
   }
}
