/*
 * Stand-in for the native game library (main, with SDL3 and c++_shared), the game engine: under
 * Robolectric it binds GameActivity's native methods as JNI does on a device, and keeps the input
 * state that the game would read from them. It runs no game.
 */
package org.fentadex.pt.prototype;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.libsdl.app.ShadowSDLActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GameActivity.class)
public class ShadowGameActivity extends ShadowSDLActivity {
    public static String libraryDirectory;
    public static boolean touchMode;
    public static boolean captured;
    public static final Set<Integer> heldButtons = new TreeSet<>();
    /** x and y of each stick, by stick id. */
    public static final float[][] sticks = new float[2][2];
    public static final List<Integer> menuActions = new ArrayList<>();

    /** The first call after the library loads, so the input state starts empty. */
    @Implementation
    protected static synchronized void configure(String libraryDirectory, boolean touchMode) {
        ShadowGameActivity.libraryDirectory = libraryDirectory;
        ShadowGameActivity.touchMode = touchMode;
        captured = false;
        menuActions.clear();
        resetTouch();
    }

    @Implementation
    protected static synchronized void captureForeground(boolean captured) {
        ShadowGameActivity.captured = captured;
    }

    @Implementation
    protected static synchronized void menuAction(int action) {
        menuActions.add(action);
    }

    @Implementation
    protected static synchronized void touchButton(int button, boolean down) {
        if (down) heldButtons.add(button); else heldButtons.remove(button);
    }

    @Implementation
    protected static synchronized void touchStick(int stick, float x, float y) {
        sticks[stick][0] = x;
        sticks[stick][1] = y;
    }

    @Implementation
    protected static synchronized void resetTouch() {
        heldButtons.clear();
        for (float[] stick : sticks) Arrays.fill(stick, 0.0f);
    }
}
