// Stand-in for the FreeReflection library (me.weishu:free_reflection), which no registry serves.
// The real library lifts the hidden-API restrictions of newer Android versions; under Robolectric
// there are none to lift, so unseal only reports success.
package me.weishu.reflection;

import android.content.Context;

public final class Reflection {

    private Reflection() {
    }

    /** Returns 0 (success), as the library does when nothing needs lifting. */
    public static int unseal(Context context) {
        return 0;
    }
}
