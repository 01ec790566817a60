// Part of the phone's stand-in: the JVM that hosts the app under Robolectric has no Android
// native libraries (nativeLibraryDir is null), so SoLoader's start-up, which Fresco.initialize
// calls, does nothing here.
package stubs.phone;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {

    /**
     * Empty, where the real init prepares native library loading.
     */
    @Implementation
    public static void init(Context context, int flags) {
    }
}
