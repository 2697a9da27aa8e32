/*
 * An unchecked cast to EchConfigMismatchException; an object of the wrong type throws
 * ClassCastException.
 */
package unnamed;

import android.net.ssl.EchConfigMismatchException;

public abstract class EchConfigMismatchCasts {
    public static EchConfigMismatchException asEchConfigMismatchException(Object obj) {
        return (EchConfigMismatchException) obj;
    }
}
