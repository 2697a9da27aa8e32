/*
 * Builds a message from text, an int value and one suffix character, then always throws
 * IllegalArgumentException.
 */
package unnamed;

public final class IllegalArgumentThrower {
   public static void throwIllegalArgument(String message, int value, int suffix) {
      StringBuilder builder = new StringBuilder(message);
      builder.append(value);
      // The int is appended as a char, not as a number. For example, message "size=", value 5 and
      // suffix ')' give "size=5)".
      builder.append((char)suffix);
      throw new IllegalArgumentException(builder.toString());
   }
}
