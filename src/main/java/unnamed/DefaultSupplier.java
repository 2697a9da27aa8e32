/*
 * A Supplier with no members of its own, shared through INSTANCE.
 */
package unnamed;

public final class DefaultSupplier implements Supplier {
    public static final Supplier INSTANCE = new DefaultSupplier();
}
