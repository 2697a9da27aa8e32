/*
 * Rebuilds a Metadata object from a safe-parcel encoded Parcel. createFromParcel reads the object
 * header to learn where the object ends, then loops over field headers. It stores ids 1 to 5 as an
 * int mask, two booleans and two ints, and skips any other id. Fields absent from the parcel keep
 * their defaults of 0 or false, and a repeated id keeps the last value read.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class MetadataParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int limit = SafeParcelReader.validateObjectHeader(parcel);
        int mask = 0;
        boolean firstFlag = false;
        boolean secondFlag = false;
        int firstValue = 0;
        int secondValue = 0;
        while (parcel.dataPosition() < limit) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    mask = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    firstFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    secondFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    firstValue = SafeParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    secondValue = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped rather than rejected.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, limit);
        return new Metadata(mask, firstFlag, secondFlag, firstValue, secondValue);
    }

    @Override
    public final Object[] newArray(int i) {
        return new Metadata[i];
    }
}
