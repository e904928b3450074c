/*
 * Prints rather than asserts what a start produces: the values in ShadowGameActivity's static
 * fields after GameActivity is set up with touch controls, the size of the drawn window, and the
 * managed peer type and calls of whatever activity the package's launch intent names. The test
 * fails only if a step throws, for example if the launch class is not an Activity or has no peer,
 * or if target/game.png cannot be written.
 */
package org.fentadex.pt.prototype;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.Arrays;

import mono.android.TypeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.ShadowSDLActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (see README): GameActivity launched with touch controls, its
 * window written to target/game.png, then LauncherActivity launched as its icon does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h360dp")
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager sets the native library dir when the app is installed.
        context.getApplicationInfo().nativeLibraryDir = context.getDataDir() + "/lib";
        Intent intent = new Intent(context, GameActivity.class).putExtra("touch_controls", true);
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // Runs pending main-looper work so layout is finished before the window is measured;
        // createBitmap throws IllegalArgumentException if either size is 0.
        shadowOf(Looper.getMainLooper()).idle();
        View window = game.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode lets this draw real pixels into the bitmap.
        window.draw(new Canvas(picture));
        // The path is relative to the working directory; FileOutputStream throws
        // FileNotFoundException if target does not exist.
        try (FileOutputStream out = new FileOutputStream("target/game.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Game: library dir " + ShadowGameActivity.libraryDirectory + ", touch mode "
                + ShadowGameActivity.touchMode + ", arguments " + Arrays.toString(ShadowSDLActivity.arguments)
                + ", captured " + ShadowGameActivity.captured + ", held buttons " + ShadowGameActivity.heldButtons
                + ", sticks " + Arrays.deepToString(ShadowGameActivity.sticks)
                + ", menu actions " + ShadowGameActivity.menuActions);
        System.out.println("Window: target/game.png, " + picture.getWidth() + "x" + picture.getHeight());

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launch component is not an Activity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The activity is built with the launch intent, as the icon would start it; peerOf throws
        // if no peer was activated for it.
        TypeManager.Peer peer = TypeManager.peerOf(Robolectric.buildActivity(type, launch).setup().get());
        System.out.println("Launcher: " + type.getName() + ", peer " + peer.typeName + ", calls " + peer.calls);
    }
}
