// Stand-in for android.support.multidex.MultiDex: on a JVM every class is already on the class
// path, so there is no secondary dex to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    /**
     * Nothing to install: all classes are loaded by the JVM class path.
     */
    public static void install(Context context) {
    }
}
