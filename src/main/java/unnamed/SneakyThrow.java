/*
 * Throws a checked IOException with the given message without declaring it, through a generic cast
 * that erasure leaves unchecked.
 */
package unnamed;

import java.io.IOException;

public final class SneakyThrow {

    public static void throwUnchecked(String s) {
        try {
            throw new IOException(s);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
