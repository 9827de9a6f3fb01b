/*
 * Carries a map of named Bundles alongside a parent view's saved state through a Parcel.
 * writeToParcel writes the parent state, then the entry count, then keys and bundles as parallel
 * arrays. The Parcel constructor reads them back in that same order and rebuilds the map. CREATOR
 * routes both of its create methods to that constructor.
 */
package savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
    public final SimpleArrayMap<String, Bundle> states;

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        states = new SimpleArrayMap<String, Bundle>();
    }

    /**
     * Called by CREATOR.
     */
    public ExtendableSavedState(Parcel in, ClassLoader classLoader) {
        super(in, classLoader);
        // The count is read first because it sizes both arrays that the next two reads fill; this
        // order must mirror writeToParcel exactly.
        int size = in.readInt();
        String[] keys = new String[size];
        in.readStringArray(keys);
        Bundle[] values = new Bundle[size];
        in.readTypedArray(values, Bundle.CREATOR);
        // The map is pre-sized to the count, and keys[i] pairs with values[i] by index.
        states = new SimpleArrayMap<String, Bundle>(size);
        for (int i = 0; i < size; i++) {
            states.put(keys[i], values[i]);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        final int size = states.size();
        out.writeInt(size);
        String[] keys = new String[size];
        Bundle[] values = new Bundle[size];
        // Using one index for keyAt and valueAt keeps each key aligned with its bundle across the
        // two arrays.
        for (int i = 0; i < size; i++) {
            keys[i] = states.keyAt(i);
            values[i] = states.valueAt(i);
        }
        out.writeStringArray(keys);
        out.writeTypedArray(values, 0);
    }

    /**
     * Standard creator object using an instance of this class
     */
    public static final Creator<ExtendableSavedState> CREATOR =
            new ClassLoaderCreator<ExtendableSavedState>() {
                @Override
                public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
                    return new ExtendableSavedState(in, loader);
                }

                @Override
                public ExtendableSavedState createFromParcel(Parcel in) {
                    // The loader-less path passes null to the same constructor.
                    return new ExtendableSavedState(in, null);
                }


                @Override
                public ExtendableSavedState[] newArray(int size) {
                    return new ExtendableSavedState[size];
                }
            };

    @Override
    public String toString() {
        // The identity hash in hex tells instances apart, for example "ExtendableSavedState{1a2b3c
        // states={...}}".
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + states + "}";
    }
}
