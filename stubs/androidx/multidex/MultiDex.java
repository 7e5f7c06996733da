// Stand-in for androidx.multidex: like the library on a VM with multidex support, install does nothing.
package androidx.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
