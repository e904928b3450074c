/*
 * Hosts the native game inside an SDL activity and supplies the Android services it needs. After
 * SDL loads the libraries, `configure` passes the native library directory and the
 * `touch_controls` intent flag to native code, and `getArguments` points the game at the app's
 * files directory. When that flag is set, `onCreate` lays two sticks and a set of buttons over the
 * SDL surface, and their touches reach native code through `touchStick`, `touchButton` and
 * `menuAction`. `setTouchMenuMode` switches that overlay between gameplay and menu layouts. Public
 * methods cover phone rumble, microphone lookup, memory and thermal status, and the lifecycle
 * overrides release held input and rumble when the activity leaves the foreground.
 */
package org.fentadex.pt.prototype;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.libsdl.app.SDLSurface;

public final class GameActivity extends org.libsdl.app.SDLActivity {
    /**
     * Button kinds. `applyTouchLayout` treats `UP` through `COLUMN` as one range placed in the
     * left column, so those values must stay contiguous.
     */
    private static final int MENU = 0;
    private static final int ACCEPT = 1;
    private static final int BACK = 2;
    private static final int ZOOM = 3;
    private static final int UP = 4;
    private static final int DOWN = 5;
    private static final int LEFT = 6;
    private static final int RIGHT = 7;
    private static final int COLUMN = 8;
    private static final int INVERT_Y = 9;
    private static final int INVERT_X = 10;

    /**
     * Created lazily by `getPhoneVibrator`; every method that reads or writes these rumble fields
     * is synchronized on the activity.
     */
    private Vibrator phoneVibrator;
    /**
     * Stays false until `onResume`; while false, rumble requests only cancel vibration.
     */
    private boolean phoneRumbleForeground;
    /**
     * Amplitude of the running vibration, 0 when none. With `phoneRumbleStarted` it lets repeat
     * requests skip restarting the effect.
     */
    private int phoneRumbleAmplitude;
    private long phoneRumbleStarted;

    /**
     * Both lists are filled only in `onCreate` with touch controls on; otherwise they stay empty
     * and every loop over them does nothing.
     */
    private final ArrayList<TouchControl> controls = new ArrayList<>();
    private final ArrayList<Stick> sticks = new ArrayList<>();
    /** 0 is gameplay; any other value shows the menu controls, 1 being settings. */
    private int menuMode;

    
    /**
     * Android 12 and newer take the default vibrator from `VibratorManager`; older versions use
     * the vibrator service. A null result leaves the field null, so the lookup is tried again on
     * the next call.
     */
    private synchronized Vibrator getPhoneVibrator() {
        if (phoneVibrator == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                VibratorManager manager = (VibratorManager) getSystemService(VIBRATOR_MANAGER_SERVICE);
                if (manager != null) phoneVibrator = manager.getDefaultVibrator();
            } else {
                phoneVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            }
        }
        return phoneVibrator;
    }

    /**
     * True only with the `VIBRATE` permission granted and a vibrator that reports hardware, which
     * also guarantees `phoneVibrator` is non-null for `rumblePhone`.
     */
    public synchronized boolean phoneRumbleSupported() {
        Vibrator v = getPhoneVibrator();
        return checkSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED
                && v != null && v.hasVibrator();
    }

    /** Maps the stronger of two 16-bit motor values onto a one-shot phone vibration. */
    public synchronized boolean rumblePhone(int left, int right) {
        if (!phoneRumbleSupported()) return false;
        // Clamps the stronger motor to 0..65535. For example, left 70000 and right 10 give 65535,
        // and two negative values give 0.
        int strength = Math.max(0, Math.min(0xFFFF, Math.max(left, right)));
        // In the background or at zero strength, any running vibration is cancelled; this still
        // returns true because the request was handled.
        if (!phoneRumbleForeground || strength == 0) {
            if (phoneRumbleAmplitude != 0) phoneVibrator.cancel();
            phoneRumbleAmplitude = 0;
            return true;
        }
        int amplitude = VibrationEffect.DEFAULT_AMPLITUDE;
        if (phoneVibrator.hasAmplitudeControl()) {
            // Scales 0..65535 to the 1..255 amplitude range with rounding: 65535 gives 255 and
            // 32768 gives 128. A value of 1 would round to 0, so it is raised to 1. Without
            // amplitude control, the platform default amplitude is used.
            amplitude = Math.max(1, (strength + 128) / 257);
        }
        long now = SystemClock.uptimeMillis();
        // Each effect lasts 1000 ms. A repeat request at the same amplitude within 400 ms is
        // dropped. Later ones restart the effect before it runs out, so steady calls keep it going
        // and it stops on its own once calls stop.
        if (amplitude == phoneRumbleAmplitude && now - phoneRumbleStarted < 400L) return true;
        try {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            phoneVibrator.vibrate(VibrationEffect.createOneShot(1000L, amplitude), attributes);
            phoneRumbleAmplitude = amplitude;
            phoneRumbleStarted = now;
            return true;
        } catch (SecurityException e) {
            Log.w("PT", "Phone vibration unavailable", e);
            return false;
        }
    }

    private synchronized void setPhoneRumbleForeground(boolean foreground) {
        phoneRumbleForeground = foreground;
        // Cancels and clears the amplitude so the first request after resuming starts a fresh
        // effect.
        if (!foreground && phoneVibrator != null) {
            phoneVibrator.cancel();
            phoneRumbleAmplitude = 0;
        }
    }

    @Override
    protected String[] getLibraries() {
        // Listed in load order, with the shared C++ runtime first and the game's `main` library
        // last.
        return new String[] { "c++_shared", "SDL3", "main" };
    }

    @Override
    public void loadLibraries() {
        // `configure` is a native method, so it can run only after `super.loadLibraries()` has
        // loaded the libraries.
        super.loadLibraries();
        configure(getApplicationInfo().nativeLibraryDir, getIntent().getBooleanExtra("touch_controls", false));
    }

    @Override
    protected String[] getArguments() {
        return new String[] { "--game", getFilesDir().getAbsolutePath() + "/game", "--no-update-check" };
    }

    /**
     * Ignores the size and hint SDL passes and always asks for sensor landscape.
     */
    @Override public void setOrientationBis(int w, int h, boolean resizable, String hint) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override protected SDLSurface createSDLSurface(Context context) {
        SDLSurface surface = super.createSDLSurface(context);
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int small = Math.min(metrics.widthPixels, metrics.heightPixels);
        int large = Math.max(metrics.widthPixels, metrics.heightPixels);
        // Width is fixed at 960 and height keeps the screen's aspect ratio. For example, a
        // 2400x1080 display gives round(960*1080/2400) = 432, so the surface is 960x432. The
        // result is never below 1.
        int height = Math.max(1, Math.round((float) (960 * small) / large));
        surface.getHolder().setFixedSize(960, height);
        return surface;
    }

    public boolean microphonePermissionGranted() {
        return checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the id of the first built-in microphone among the input devices, or -1 if there is
     * none.
     */
    public int phoneMicrophoneDeviceId() {
        AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        for (AudioDeviceInfo device : audio.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
            if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_MIC) return device.getId();
        }
        return -1;
    }

    /**
     * `Debug.getPss` reports kilobytes, hence the name.
     */
    public long memoryPssKiB() {
        return android.os.Debug.getPss();
    }

    /**
     * Returns one of the `PowerManager.THERMAL_STATUS_*` values.
     */
    public int thermalStatus() {
        PowerManager power = (PowerManager) getSystemService(POWER_SERVICE);
        return power.getCurrentThermalStatus();
    }

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Keep the display awake while the game window is shown.
        getWindow().addFlags(
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The surface fills the layout so that the overlay controls added below sit on top of it.
        if (mSurface != null) mSurface.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Without the intent flag, or without a layout, no overlay is built.
        if (!getIntent().getBooleanExtra("touch_controls", false) || mLayout == null) return;

        addStick(0, RelativeLayout.ALIGN_PARENT_LEFT, "MOVE");
        addStick(1, RelativeLayout.ALIGN_PARENT_RIGHT, "LOOK");

        // Kind, native button sent in gameplay, menu action sent in menus.
        addButton(MENU, 6, 9);
        // A button id of -1 means the control never sends a native press, and an action of -1
        // means it has no menu action. Zoom always sends button 8 instead.
        addButton(ACCEPT, 0, 0);
        addButton(BACK, -1, 1);
        addButton(ZOOM, 8, -1);
        addButton(UP, -1, 2);
        addButton(DOWN, -1, 3);
        addButton(LEFT, -1, 4);
        addButton(RIGHT, -1, 5);
        addButton(COLUMN, -1, 6);
        addButton(INVERT_Y, -1, 7);
        addButton(INVERT_X, -1, 8);
        applyTouchLayout();
        // Gives input focus back to the SDL surface after the overlay views are added.
        mSurface.requestFocus();
    }

    /**
     * Can be called from any thread because the view work is posted to the UI thread. Mode 0 is
     * gameplay, 1 is settings, 2 and 3 show the Column/Tab button. Before switching, held buttons
     * and sticks are released so nothing stays pressed into the new mode.
     */
    public void setTouchMenuMode(int mode) {
        runOnUiThread(() -> {
            if (mode == menuMode) return;
            resetTouch();
            for (Stick s : sticks) s.reset();
            menuMode = mode;
            applyTouchLayout();
        });
    }

    /**
     * Converts density-independent pixels to whole pixels for this display.
     */
    int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    void addStick(int id, int alignRule, String label) {
        Stick stick = new Stick(this, id, label);
        sticks.add(stick);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dp(170), dp(170));
        params.addRule(alignRule);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(dp(24), 0, dp(24), dp(22));
        mLayout.addView(stick, params);
    }

    void addButton(int kind, int buttonId, int action) {
        TouchControl button = new TouchControl(this, kind, buttonId, action);
        button.setTextColor(Color.WHITE);
        button.setGravity(android.view.Gravity.CENTER);
        button.setBackgroundColor(0xA0404040);
        // The pressed id is stored at ACTION_DOWN so the release goes to the same button even if
        // the mode changes mid-press. Menu presses leave `downButton` at -1, so their release
        // sends nothing.
        button.setOnTouchListener((v, event) -> {
            int eventAction = event.getActionMasked();
            if (eventAction == MotionEvent.ACTION_DOWN) {
                // In menus every button except Zoom sends a menu action instead of a button press.
                if (menuMode == 0 || kind == ZOOM) {
                    button.downButton = button.button;
                    touchButton(button.button, true);
                } else {
                    menuAction(button.action);
                }
                v.setAlpha(0.7f);
                return true;
            }
            if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
                if (button.downButton >= 0) touchButton(button.downButton, false);
                button.downButton = -1;
                v.setAlpha(1.0f);
            }
            return true;
        });
        controls.add(button);
        mLayout.addView(button);
    }

    /**
     * Recomputes visibility, label, text size and position for every control. It also resets alpha
     * and `downButton`, clearing any pressed state left from the previous mode.
     */
    void applyTouchLayout() {
        boolean menu = menuMode != 0, settings = menuMode == 1;
        for (Stick stick : sticks) stick.setVisibility(menu ? View.GONE : View.VISIBLE);
        for (TouchControl control : controls) {
            // Gameplay shows only Menu, Accept and Zoom; menus start from all visible, then the
            // rules below override. In mode 2, for example, everything shows except Flip X, Flip Y
            // and Zoom.
            boolean visible = menu || control.kind == MENU || control.kind == ACCEPT || control.kind == ZOOM;
            if (control.kind == COLUMN) visible = menuMode >= 2;
            if (control.kind == INVERT_Y || control.kind == INVERT_X) visible = settings;
            if (control.kind == ZOOM && menuMode >= 2) visible = false;
            control.setVisibility(visible ? View.VISIBLE : View.GONE);
            control.setAlpha(1.0f);
            control.downButton = -1;
            String label = null;
            switch (control.kind) {
                case MENU: label = menu ? "Resume" : "Menu"; break;
                case ACCEPT: label = settings ? "PC\nSettings" : (menu ? "OK" : "OK / Use"); break;
                case BACK: label = "Back"; break;
                case ZOOM: label = "Zoom"; break;
                case UP: label = settings ? "Language\n▲" : "Up"; break;
                case DOWN: label = settings ? "Language\n▼" : "Down"; break;
                case LEFT: label = settings ? "Bright −" : "Left"; break;
                case RIGHT: label = settings ? "Bright +" : "Right"; break;
                case COLUMN: label = menuMode == 3 ? "Tab" : "Column"; break;
                case INVERT_Y: label = "Flip Y"; break;
                case INVERT_X: label = "Flip X"; break;
            }
            control.setText(label);
            control.setTextSize(menu ? 12 : 14);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dp(menu ? 56 : 88), dp(44));
            // Menu and Up through Column go in the left column; Accept, Back, Zoom and both flips
            // go in the right.
            int align = control.kind == MENU || (control.kind >= UP && control.kind <= COLUMN)
                    ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT;
            params.addRule(align);
            int side = dp(menu ? 8 : 16);
            // Row index for the menu layout. The top margin is 8 + row*52 dp, so each 44 dp button
            // has an 8 dp gap below it; Column on row 5 sits at 268 dp. In gameplay, Zoom at 66 dp
            // sits under Accept at 12 dp.
            int row = control.kind == UP || control.kind == BACK ? 1 : control.kind == DOWN || control.kind == ZOOM ? 2 :
                    control.kind == LEFT || control.kind == INVERT_Y ? 3 : control.kind == RIGHT || control.kind == INVERT_X ? 4 :
                    control.kind == COLUMN ? 5 : 0;
            params.setMargins(side, dp(menu ? 8 + row * 52 : (control.kind == ZOOM ? 66 : 12)), side, 0);
            control.setLayoutParams(params);
        }
    }

    @Override protected void onPause() {
        setPhoneRumbleForeground(false);
        // When SDL reports that its libraries failed to load, the native touch and capture calls
        // are skipped.
        if (!mBrokenLibraries) {
            resetTouch();
            for (Stick stick : sticks) stick.reset();
            captureForeground(false);
        }
        super.onPause();
    }
    @Override protected void onResume() {
        super.onResume();
        setPhoneRumbleForeground(true);
        if (!mBrokenLibraries) captureForeground(true);
    }
    @Override protected void onDestroy() {
        setPhoneRumbleForeground(false);
        super.onDestroy();
        // Ends the whole process, so the next launch starts with fresh native state.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private static native void captureForeground(boolean captured);
    private static native void configure(String libraryDirectory, boolean touchMode);
    private static native void menuAction(int action);
    private static native void touchButton(int button, boolean down);
    private static native void touchStick(int stick, float x, float y);
    private static native void resetTouch();

    /**
     * Holds a button's kind, native button id and menu action. `downButton` is the id currently
     * held, or -1.
     */
    final class TouchControl extends TextView {
        final int kind;
        final int button;
        final int action;
        int downButton = -1;
        TouchControl(Context context, int kind, int button, int action) {
            super(context);
            this.kind = kind;
            this.button = button;
            this.action = action;
        }
    }

    /**
     * Deflection is kept as `x`, `y` within the unit circle. `pointer` is the id of the finger
     * driving the stick, or -1.
     */
    final class Stick extends View {
        final int stick;
        final String label;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int pointer = -1;
        float x, y;

        Stick(Context context, int stick, String label) {
            super(context);
            this.stick = stick;
            this.label = label;
        }

        void reset() {
            pointer = -1;
            x = y = 0.0f;
            touchStick(stick, 0.0f, 0.0f);
            invalidate();
        }

        @Override protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2.0f, cy = getHeight() / 2.0f;
            // Base radius is 0.42 of the width, which leaves room for the knob (0.30 of that
            // radius) within the view.
            float radius = getWidth() * 0.42f;
            paint.setColor(0x60404040);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(0xa0dddddd);
            canvas.drawCircle(cx + x * radius, cy + y * radius, radius * 0.30f, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(label, cx, getHeight() - dp(2), paint);
        }

        @Override public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            // Only the first finger claims the stick, since later fingers arrive as
            // ACTION_POINTER_DOWN. The stick recentres when that finger lifts or the gesture ends.
            if (action == MotionEvent.ACTION_DOWN) pointer = event.getPointerId(event.getActionIndex());
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    || (action == MotionEvent.ACTION_POINTER_UP && event.getPointerId(event.getActionIndex()) == pointer)) {
                pointer = -1;
                x = y = 0.0f;
            } else if (pointer != -1) {
                int index = event.findPointerIndex(pointer);
                if (index >= 0) {
                    float radius = getWidth() * 0.42f;
                    // Offset from the centre divided by the radius. For example, with width 400
                    // (radius 168), a touch 200 px right of centre gives 1.19, which is normalised
                    // back to length 1.
                    x = (event.getX(index) - getWidth() / 2.0f) / radius;
                    y = (event.getY(index) - getHeight() / 2.0f) / radius;
                    float length = (float) Math.sqrt(x * x + y * y);
                    if (length > 1.0f) {
                        x /= length;
                        y /= length;
                    }
                }
            }
            // Sends the position on every event, so a release always reports 0,0 to native code.
            touchStick(stick, x, y);
            invalidate();
            return true;
        }
    }
}
