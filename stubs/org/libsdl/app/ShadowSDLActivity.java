/*
 * Stand-in for SDL3's native half, part of the game library's stand-in: under Robolectric it
 * binds SDLActivity's native method as JNI does on a device. Starting the game hands it its
 * arguments; no game runs here, so the main function returns at once.
 */
package org.libsdl.app;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(SDLActivity.class)
public class ShadowSDLActivity extends ShadowActivity {
    /** The arguments that the game's main function got. */
    public static volatile String[] arguments;

    @Implementation
    protected static int nativeRunMain(String library, String function, Object arguments) {
        ShadowSDLActivity.arguments = (String[]) arguments;
        return 0;
    }
}
