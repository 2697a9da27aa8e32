/*
 * Looks up string resources by name in the package that owns ResourceIds.packageAnchor, which is
 * resolved once in the constructor.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

public class StringResourceReader {
    public final Resources resources;
    public final String packageName;

    public StringResourceReader(Context context) {
        Checks.checkNotNull(context);
        this.resources = context.getResources();
        this.packageName = this.resources.getResourcePackageName(ResourceIds.packageAnchor);
    }

    public String getStringByName(String name) {
        String packageName = this.packageName;
        int resId = this.resources.getIdentifier(name, "string", packageName);
        // getIdentifier returns 0 for an unknown name, so a missing string gives null instead of
        // an exception.
        if (resId == 0) {
            return null;
        }
        return this.resources.getString(resId);
    }
}
