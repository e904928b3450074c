/*
 * Drives GameActivity under Robolectric and checks what reaches its native methods, which
 * ShadowGameActivity records in static fields: library directory, touch mode, capture, held
 * buttons, stick positions and menu actions. Each test first calls start, and the library
 * directory and touch mode it asserts come from configure, which also clears the recorded input,
 * so one test's state does not leak into the next. Touch tests find controls in the activity's
 * RelativeLayout by child order or visible label and send synthetic MotionEvents. Rumble tests
 * read Robolectric's vibrator shadow and the last recorded vibration step.
 */
package org.fentadex.pt.prototype;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.fentadex.pt.prototype.ShadowGameActivity.heldButtons;
import static org.fentadex.pt.prototype.ShadowGameActivity.menuActions;
import static org.fentadex.pt.prototype.ShadowGameActivity.sticks;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.os.Debug;
import android.os.PowerManager;
import android.os.Process;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.vibrator.StepSegment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLActivity;
import org.libsdl.app.ShadowSDLActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameActivityTest.SizedSurfaceView.class)
public class GameActivityTest {
    /**
     * gameStartsWithItsLibrariesArgumentsAndSurface expects this exact string to reach configure
     * unchanged.
     */
    private static final String LIBRARY_DIR = "/data/app/org.fentadex.pt.beta/lib/arm64";
    /**
     * Set by start; a test that calls start twice replaces both this and game, and lifecycle steps
     * such as pause and destroy go through this controller.
     */
    private ActivityController<GameActivity> controller;
    private GameActivity game;

    /** Launches GameActivity as Android does. */
    private void start(boolean touchControls) {
        // The package manager sets the native library dir when the app is installed.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = LIBRARY_DIR;
        // The "touch_controls" extra decides whether the touch buttons and sticks are added and
        // what touch mode configure receives (see
        // touchButtonsPressAndReleaseTheirButtonOnlyWithTouchControls).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("touch_controls", touchControls);
        // setup runs create, start and resume, so SDLActivity.onCreate has built the layout and
        // onResume has already made its one nativeRunMain call by the time game is read.
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        game = controller.get();
    }

    private ViewGroup layout() {
        // The content frame's first child is the RelativeLayout that SDLActivity.onCreate
        // installs; its child 0 is the SDL surface.
        return (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Keeps only TouchControl children that are VISIBLE, in child order, so the buttons hidden by
     * the current menu mode are left out and list positions do not match layout child indexes.
     */
    private List<GameActivity.TouchControl> visibleButtons() {
        List<GameActivity.TouchControl> buttons = new ArrayList<>();
        for (int i = 0; i < layout().getChildCount(); i++) {
            View view = layout().getChildAt(i);
            if (view instanceof GameActivity.TouchControl && view.getVisibility() == View.VISIBLE) {
                buttons.add((GameActivity.TouchControl) view);
            }
        }
        return buttons;
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (GameActivity.TouchControl button : visibleButtons()) labels.add(button.getText().toString());
        return labels;
    }

    private GameActivity.TouchControl button(String label) {
        // indexOf returns -1 for a label that isn't shown, so get throws IndexOutOfBoundsException
        // and the test fails at the lookup.
        return visibleButtons().get(labels().indexOf(label));
    }

    private GameActivity.Stick stick(int id) {
        // Depends on layout order: child 0 is the surface, so stick 0 is child 1 and stick 1 is
        // child 2. If that order changes, the cast throws ClassCastException.
        return (GameActivity.Stick) layout().getChildAt(1 + id);
    }

    /** An input device of the audio service's own type (AudioSystem.DEVICE_IN_*) and id. */
    private static AudioDeviceInfo input(int type, int id) {
        // Builds the device by reflection on hidden framework classes: an AudioHandle holds the
        // id, an AudioDevicePort holds that handle and the type, and AudioDeviceInfo's constructor
        // takes the port.
        Object handle = Shadow.newInstanceOf("android.media.AudioHandle");
        ReflectionHelpers.setField(handle, "mId", id);
        Object port = Shadow.newInstanceOf("android.media.AudioDevicePort");
        ReflectionHelpers.setField(port, "mHandle", handle);
        ReflectionHelpers.setField(port, "mType", type);
        return ReflectionHelpers.callConstructor(AudioDeviceInfo.class, ClassParameter.from(port.getClass(), port));
    }

    /** Sends a touch event with pointers 0, 1, ... at the given x, y pairs. */
    private static void touch(View view, int action, float... xy) {
        // An odd trailing value is ignored; five numbers make two pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Pointer ids run 0 to count-1 in argument order and all times are 0; for POINTER_DOWN and
        // POINTER_UP the caller shifts the pointer index into the action, e.g. 1 <<
        // ACTION_POINTER_INDEX_SHIFT for the second finger.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private ShadowVibrator vibrator(boolean amplitudeControl) {
        // The permission comes first; rumbleNeedsThePermissionAndAVibrator shows that rumble is
        // refused without it.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.VIBRATE);
        ShadowVibrator vibrator = shadowOf(game.getSystemService(Vibrator.class));
        vibrator.setHasVibrator(true);
        vibrator.setHasAmplitudeControl(amplitudeControl);
        return vibrator;
    }

    /** The amplitude of the last vibration, 1 to 255. */
    private static int amplitude() {
        // The step stores amplitude as a fraction of 1, so it is scaled back by 255 and rounded;
        // e.g. 128/255 ≈ 0.502 gives 128.
        return Math.round(Vibrations.last().getAmplitude() * 255);
    }

    /**
     * Extends ShadowVibrator only to read its inherited vibrationEffectSegments list of recorded
     * steps.
     */
    static final class Vibrations extends ShadowVibrator {
        static StepSegment last() {
            // Takes the most recently recorded segment; with none recorded, get(-1) throws.
            return (StepSegment) vibrationEffectSegments.get(vibrationEffectSegments.size() - 1);
        }
    }

    /** Keeps the size that the surface's holder is fixed at, which Robolectric's holder drops. */
    @Implements(SurfaceView.class)
    public static class SizedSurfaceView extends ShadowSurfaceView {
        /**
         * The size last passed to setFixedSize; it stays 0 if the holder is never fixed.
         */
        int width;
        int height;
        /**
         * Only setFixedSize is overridden, to record the size; the rest of FakeSurfaceHolder's
         * behaviour is kept.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override public void setFixedSize(int w, int h) {
                width = w;
                height = h;
            }
        };

        /**
         * Every call returns the same holder, so a size set through it can later be read from the
         * shadow that Shadow.extract returns.
         */
        @Implementation @Override protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @Test
    public void gameStartsWithItsLibrariesArgumentsAndSurface() {
        start(true);
        assertEquals(LIBRARY_DIR, ShadowGameActivity.libraryDirectory);
        assertTrue(ShadowGameActivity.touchMode);
        // The game directory is "game" under the app's files directory, followed by the
        // no-update-check flag.
        assertArrayEquals(new String[] { "--game", game.getFilesDir().getAbsolutePath() + "/game", "--no-update-check" },
                ShadowSDLActivity.arguments);
        assertTrue(ShadowGameActivity.captured);
        // Tested by bitwise AND because the window also carries other flags.
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ViewGroup.LayoutParams surface = layout().getChildAt(0).getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, surface.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, surface.height);
        // After layout, the surface spans the layout's full width.
        assertEquals(layout().getWidth(), layout().getChildAt(0).getWidth());
    }

    @Test
    @Config(qualifiers = "w2400dp-h1080dp-mdpi")
    public void surfaceRendersAt960WideAndTheDisplayAspect() {
        // On a 2400 × 1080 dp display the surface is fixed at 960 wide and 960 × 1080 / 2400 = 432
        // high, which keeps the display's aspect.
        start(false);
        SizedSurfaceView surface = Shadow.extract(layout().getChildAt(0));
        assertEquals(960, surface.width);
        assertEquals(432, surface.height);
    }

    @Test
    public void anyOrientationTheGameAsksForIsSensorLandscape() {
        start(false);
        // The arguments are width, height, resizable and hint; even a portrait hint with a
        // portrait size gives sensor landscape.
        SDLActivity.setOrientation(1080, 2400, false, "Portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
    }

    @Test
    public void touchButtonsPressAndReleaseTheirButtonOnlyWithTouchControls() {
        start(false);
        assertFalse(ShadowGameActivity.touchMode);
        // Without touch controls the layout holds only the surface.
        assertEquals(1, layout().getChildCount());
        // A second launch, now with touch controls; configure clears the state that the first one
        // left behind.
        start(true);
        assertEquals(List.of("Menu", "OK / Use", "Zoom"), labels());
        touch(button("OK / Use"), ACTION_DOWN, 1, 1);
        // Pressing "OK / Use" holds button 0 until it is released.
        assertEquals(Set.of(0), heldButtons);
        touch(button("OK / Use"), ACTION_UP, 1, 1);
        assertEquals(Set.of(), heldButtons);
    }

    @Test
    public void sticksReportTheFingersOffsetAndCentreOnRelease() {
        start(true);
        GameActivity.Stick move = stick(0);
        // A stick's travel radius is 0.42 of its width, and the finger's offset from the centre is
        // divided by it: (r/2, −r/4) reads as (0.5, −0.25), with y growing downward as in view
        // coordinates.
        float centre = move.getWidth() / 2.0f, radius = move.getWidth() * 0.42f;
        touch(move, ACTION_DOWN, centre + radius / 2, centre - radius / 4);
        assertArrayEquals(new float[] { 0.5f, -0.25f }, sticks[0], 1e-4f);
        touch(move, ACTION_UP, centre + radius / 2, centre - radius / 4);
        // Release puts the stick exactly back at zero, not just close to it.
        assertArrayEquals(new float[] { 0, 0 }, sticks[0], 0);
    }

    @Test
    public void stickIsClampedToTheUnitCircleAndFollowsOnlyTheFirstFinger() {
        start(true);
        GameActivity.Stick look = stick(1);
        float c = look.getWidth() / 2.0f, r = look.getWidth() * 0.42f;
        // An offset of 2r to the right is clamped to the unit circle, giving (1, 0).
        touch(look, ACTION_DOWN, c + 2 * r, c);
        assertArrayEquals(new float[] { 1, 0 }, sticks[1], 1e-4f);
        // A second finger lands at index 1, above the centre; it must not move the stick.
        touch(look, ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, c + 2 * r, c, c, c - r);
        // The first finger moves 3r below the centre and is clamped to (0, 1); the second finger's
        // position is ignored.
        touch(look, ACTION_MOVE, c, c + 3 * r, c - r, c);
        assertArrayEquals(new float[] { 0, 1 }, sticks[1], 1e-4f);
        // Lifting the second finger leaves the stick where the first one holds it.
        touch(look, ACTION_POINTER_UP | 1 << ACTION_POINTER_INDEX_SHIFT, c, c + 3 * r, c - r, c);
        assertArrayEquals(new float[] { 0, 1 }, sticks[1], 1e-4f);
        // Index 0 in the action lifts the first finger, and the stick recentres even though the
        // second finger is still down.
        touch(look, ACTION_POINTER_UP, c, c + 3 * r, c - r, c);
        assertArrayEquals(new float[] { 0, 0 }, sticks[1], 0);
    }

    @Test
    public void inMenusButtonsSendMenuActionsAndZoomItsButton() {
        start(true);
        // Menu mode 1 replaces the game buttons with the set listed in
        // eachMenuModeShowsItsButtonsLabelsSizesAndRows.
        game.setTouchMenuMode(1);
        touch(button("Language\n▲"), ACTION_DOWN, 1, 1);
        touch(button("Language\n▲"), ACTION_UP, 1, 1);
        touch(button("Resume"), ACTION_DOWN, 1, 1);
        // The Language ▲ press sends 2 and the Resume press sends 9. The up event in between adds
        // nothing, so menu actions fire on press only.
        assertEquals(List.of(2, 9), menuActions);
        touch(button("Zoom"), ACTION_DOWN, 1, 1);
        // Even in a menu, Zoom holds button 8 instead of sending a menu action.
        assertEquals(Set.of(8), heldButtons);
    }

    @Test
    public void eachMenuModeShowsItsButtonsLabelsSizesAndRows() {
        start(true);
        game.setTouchMenuMode(1);
        assertEquals(List.of("Resume", "PC\nSettings", "Back", "Zoom", "Language\n▲", "Language\n▼", "Bright −",
                "Bright +", "Flip Y", "Flip X"), labels());
        // The sticks are hidden in menu modes.
        assertEquals(View.GONE, stick(0).getVisibility());
        game.setTouchMenuMode(2);
        assertEquals(List.of("Resume", "OK", "Back", "Up", "Down", "Left", "Right", "Column"), labels());
        game.setTouchMenuMode(3);
        // Modes 2 and 3 differ only in the last button, Column or Tab.
        assertEquals(List.of("Resume", "OK", "Back", "Up", "Down", "Left", "Right", "Tab"), labels());
        RelativeLayout.LayoutParams tab = (RelativeLayout.LayoutParams) button("Tab").getLayoutParams();
        // dp converts density-independent pixels to pixels: Tab is 56 × 44 dp, 268 dp from the
        // top, and aligned to the parent's left edge.
        assertEquals(List.of(game.dp(56), game.dp(44), game.dp(268), RelativeLayout.TRUE),
                List.of(tab.width, tab.height, tab.topMargin, tab.getRule(RelativeLayout.ALIGN_PARENT_LEFT)));
        // Text size in pixels divided by scaledDensity gives sp, so Tab's text is 12 sp.
        assertEquals(12, button("Tab").getTextSize() / game.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        game.setTouchMenuMode(0);
        assertEquals(List.of("Menu", "OK / Use", "Zoom"), labels());
        // Mode 0 brings back the game buttons and makes the sticks visible again.
        assertEquals(View.VISIBLE, stick(0).getVisibility());
        RelativeLayout.LayoutParams zoom = (RelativeLayout.LayoutParams) button("Zoom").getLayoutParams();
        // In game mode Zoom is 88 dp wide, 66 dp from the top, and aligned to the parent's right
        // edge.
        assertEquals(List.of(game.dp(88), game.dp(66), RelativeLayout.TRUE),
                List.of(zoom.width, zoom.topMargin, zoom.getRule(RelativeLayout.ALIGN_PARENT_RIGHT)));
    }

    @Test
    public void changingModeReleasesHeldButtonsAndSticksAndTheSameModeDoesNot() {
        start(true);
        touch(button("OK / Use"), ACTION_DOWN, 1, 1);
        // A touch at the view's corner pushes stick 0 off centre, so the reset checked below is
        // observable.
        touch(stick(0), ACTION_DOWN, 0, 0);
        // Setting the mode that is already active releases nothing.
        game.setTouchMenuMode(0);
        assertEquals(Set.of(0), heldButtons);
        game.setTouchMenuMode(2);
        assertEquals(Set.of(), heldButtons);
        assertArrayEquals(new float[] { 0, 0 }, sticks[0], 0);
        // An up event on a button that was never pressed sends no menu action.
        touch(button("OK"), ACTION_UP, 1, 1);
        assertEquals(List.of(), menuActions);
    }

    @Test
    public void rumbleVibratesThePhone() {
        start(false);
        ShadowVibrator vibrator = vibrator(true);
        // Rumble is supported once VIBRATE is granted and the phone has a vibrator.
        assertTrue(game.phoneRumbleSupported());
        // Full strength with 0 as the second argument gives a 1000 ms vibration at amplitude 255,
        // and the call reports true.
        assertTrue(game.rumblePhone(65535, 0));
        assertTrue(vibrator.isVibrating());
        assertEquals(1000, vibrator.getMilliseconds());
        assertEquals(255, amplitude());
    }

    @Test
    public void rumbleNeedsThePermissionAndAVibrator() {
        start(false);
        // The vibrator is present but VIBRATE is not granted, so rumble is unsupported and
        // rumblePhone returns false.
        ShadowVibrator vibrator = shadowOf(game.getSystemService(Vibrator.class));
        vibrator.setHasVibrator(true);
        assertFalse(game.phoneRumbleSupported());
        assertFalse(game.rumblePhone(65535, 0));
        // Now the permission is granted but there is no vibrator, which is refused too.
        vibrator(true).setHasVibrator(false);
        assertFalse(game.rumblePhone(65535, 0));
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void rumbleStrengthMapsToAmplitude() {
        start(false);
        ShadowVibrator vibrator = vibrator(true);
        game.rumblePhone(32768, 100);
        // 32768 / 65535 × 255 = 127.5, which rounds to 128; the second argument, 100 here and −5
        // below, does not change the amplitude.
        assertEquals(128, amplitude());
        game.rumblePhone(1, -5);
        // Strength 1 would scale below 1 but still gives the minimum amplitude of 1, and 70000 is
        // capped at 255.
        assertEquals(1, amplitude());
        game.rumblePhone(70000, 0);
        assertEquals(255, amplitude());
        vibrator.setHasAmplitudeControl(false);
        game.rumblePhone(1000, 0);
        // Without amplitude control the vibration uses DEFAULT_AMPLITUDE, compared as stored
        // rather than scaled.
        assertEquals(VibrationEffect.DEFAULT_AMPLITUDE, Vibrations.last().getAmplitude(), 0);
    }

    @Test
    public void sameAmplitudeIsRepeatedOnlyAfter400msAndANewOneAtOnce() {
        start(false);
        ShadowVibrator vibrator = vibrator(true);
        Vibrator phone = game.getSystemService(Vibrator.class);
        game.rumblePhone(65535, 0);
        // Cancelling after each call lets isVibrating show whether the next call started a new
        // vibration.
        phone.cancel();
        ShadowSystemClock.advanceBy(Duration.ofMillis(399));
        // At 399 ms the same amplitude is not sent again, although the call still returns true.
        assertTrue(game.rumblePhone(65535, 0));
        assertFalse(vibrator.isVibrating());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        // At 400 ms the same amplitude is sent again.
        game.rumblePhone(65535, 0);
        assertTrue(vibrator.isVibrating());
        phone.cancel();
        // A different amplitude is sent at once, with no 400 ms wait.
        game.rumblePhone(32768, 0);
        assertTrue(vibrator.isVibrating());
    }

    @Test
    public void zeroStrengthOrBackgroundStopsRumble() {
        start(false);
        ShadowVibrator vibrator = vibrator(true);
        game.rumblePhone(65535, 0);
        // Strength 0 cancels the vibration and still returns true.
        assertTrue(game.rumblePhone(0, 0));
        assertTrue(vibrator.isCancelled());
        assertFalse(vibrator.isVibrating());
        controller.pause();
        // Once paused, rumblePhone returns true but starts no vibration.
        assertTrue(game.rumblePhone(65535, 0));
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void microphonePermissionAndBuiltInMicrophone() {
        start(false);
        // Without RECORD_AUDIO granted this reports false.
        assertFalse(game.microphonePermissionGranted());
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(game.microphonePermissionGranted());
        AudioDeviceInfo headset = input(AudioSystem.DEVICE_IN_WIRED_HEADSET, 3);
        shadowOf(game.getSystemService(AudioManager.class)).setInputDevices(List.of(headset));
        // A wired headset alone gives −1; only the built-in microphone's id, 7, is returned.
        assertEquals(-1, game.phoneMicrophoneDeviceId());
        AudioDeviceInfo mic = input(AudioSystem.DEVICE_IN_BUILTIN_MIC, 7);
        shadowOf(game.getSystemService(AudioManager.class)).setInputDevices(List.of(headset, mic));
        assertEquals(7, game.phoneMicrophoneDeviceId());
    }

    @Test
    public void deviceStateIsWhatThePlatformReports() {
        start(false);
        shadowOf(game.getSystemService(PowerManager.class)).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE);
        assertEquals(PowerManager.THERMAL_STATUS_SEVERE, game.thermalStatus());
        // Debug.getPss reports the process's proportional set size in KiB.
        assertEquals(Debug.getPss(), game.memoryPssKiB());
    }

    @Test
    public void pauseReleasesInputResumeCapturesDestroyEndsTheProcess() {
        start(true);
        ShadowVibrator vibrator = vibrator(true);
        game.rumblePhone(65535, 0);
        touch(button("Zoom"), ACTION_DOWN, 1, 1);
        touch(stick(1), ACTION_DOWN, 0, 0);
        // Pausing stops the vibration, releases held buttons and sticks, and ends foreground
        // capture.
        controller.pause();
        assertFalse(vibrator.isVibrating());
        assertEquals(Set.of(), heldButtons);
        assertArrayEquals(new float[] { 0, 0 }, sticks[1], 0);
        assertFalse(ShadowGameActivity.captured);
        controller.resume();
        assertTrue(ShadowGameActivity.captured);
        // Destroying the activity kills its own process, which ShadowProcess records by pid.
        controller.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
