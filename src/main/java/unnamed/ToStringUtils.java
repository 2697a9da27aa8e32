package unnamed;

public abstract class ToStringUtils {

    /**
     * Returns the simple class name for an object.
     * @param object Object to return the simple name of.
     * @return The simple class name.
     */
    public static final String getSimpleClassName(Object object) {
        // Empty for anonymous classes. A null object throws NullPointerException.
        return object.getClass().getSimpleName();
    }

    /**
     * Return the identity hash code for an object, as a hexadecimal string.  This is the same as
     * Integer.toHexString(System.identityHashCode(object)).
     *
     * @param   obj the input object
     * @return  String representation of the object's identity hash code.
     */
    public static final String identityHashHex(Object obj) {
        return Integer.toHexString(System.identityHashCode(obj));
    }

    /**
     * Returns a debug string for the object; if its toString throws, falls back to the
     * class name and identity hash.
     */
    public static final String safeToString(Describable obj) {
        // NamedStringable objects use their own toString, with no fallback if it throws.
        if (obj instanceof NamedStringable) {
            return obj.toString();
        } else {
            Object value;

            // Builds toString() + "@" + hash, e.g. "Foo@1b6d3586". If toString throws, the failure
            // is kept and the class name is used in its place.
            try {
                ResultBox.Companion companion = ResultBox.Companion;
                value = ResultBox.box(obj + "@" + identityHashHex(obj));
            } catch (Throwable th) {
                ResultBox.Companion companion = ResultBox.Companion;
                value = ResultBox.box(ResultFailure.create(th));
            }
            return (String) (ResultBox.exceptionOrNull(value) != null
                    ? obj.getClass().getName() + '@' + identityHashHex(obj) : value);
        }
    }
}
