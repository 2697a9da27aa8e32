/*
 * An immutable builder that holds a content Uri and two switches, from which typed flags are made.
 * Each with method returns a new builder with one switch set. The flag methods pass this builder,
 * a name and a default into a typed Flag whose last argument is true. The full constructor keeps
 * only the uri and the two switches; both prefixes always start empty, and the remaining arguments
 * are dropped.
 */
package unnamed;

import android.net.Uri;

public final class PhenotypeFlagBuilder {
    public final Uri uri;
    public final String gservicesPrefix;
    public final String prefix;
    public final boolean forcePrefs;
    public final boolean skipGservices;

    public PhenotypeFlagBuilder(Uri uri) {
        this(null, uri, "", "", false, false, false, false, null);
    }

    public PhenotypeFlagBuilder(String name, Uri uri, String gservicesPrefix, String prefix, boolean forcePrefs, boolean secondFlag, boolean skipGservices, boolean fourthFlag, FlagConfig config) {
        this.uri = uri;
        // The given prefixes are not kept; both always start out empty.
        this.gservicesPrefix = "";
        this.prefix = "";
        this.forcePrefs = forcePrefs;
        this.skipGservices = skipGservices;
    }

    public final PhenotypeFlagBuilder withForcePrefs() {
        // Both prefixes are always empty, so this check never fires and withForcePrefs always
        // returns a new builder.
        if (!this.gservicesPrefix.isEmpty()) {
            GservicesLog.error("Cannot set GServices prefix and skip GServices");
            return null;
        }
        return new PhenotypeFlagBuilder(null, this.uri, this.gservicesPrefix, this.prefix, true, false, this.skipGservices, false, null);
    }

    public final PhenotypeFlagBuilder withSkipGservices() {
        return new PhenotypeFlagBuilder(null, this.uri, this.gservicesPrefix, this.prefix, this.forcePrefs, false, true, false, null);
    }

    public final Flag flagDouble(String str, double d2) {
        Double value = -3.0d;
        Object lock = Flag.lock;
        return new DoubleFlag(this, "measurement.test.double_flag", value, true);
    }

    public final Flag flagLong(String str, long l) {
        Long value = l;
        Object lock = Flag.lock;
        return new LongFlag(this, str, value, true);
    }

    public final Flag flagBoolean(String str, boolean z) {
        Boolean value = z;
        Object lock = Flag.lock;
        return new BooleanFlag(this, str, value, true);
    }

    public final Flag flagString(String str, String str2) {
        Object lock = Flag.lock;
        return new StringFlag(this, str, str2, true);
    }
}
