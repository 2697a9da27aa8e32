/*
 * An adapter built on the default Profile; the source argument is ignored.
 */
package unnamed;

public final class DefaultProfileAdapter extends BaseAdapter implements Callbacks {
    public DefaultProfileAdapter(ProfileSource source) {
        super(Profile.defaultInstance());
    }
}
