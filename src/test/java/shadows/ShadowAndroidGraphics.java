/*
 * Robolectric shadow that makes AndroidGraphics.checkGL20 always report GL 2.0 support;
 * isInAndroidSdk=false because the shadowed class comes from libGDX, not from the Android SDK.
 */
package shadows;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no EGL: the GL 2.0 check passes so that the game view can be built.
 */
@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
