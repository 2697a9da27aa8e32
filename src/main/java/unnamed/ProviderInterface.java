/*
 * A marker interface that extends Listenable and adds no members.
 */
package unnamed;

public interface ProviderInterface extends Listenable {}
