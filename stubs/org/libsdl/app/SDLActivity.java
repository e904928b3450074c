/*
 * Stand-in for SDL3's Android Java layer, which ships only inside SDL's own sources: just the
 * members that GameActivity uses, doing SDL's part of the work. SDL's native half is part of the
 * game library's stand-in (ShadowSDLActivity, ShadowGameActivity).
 */
package org.libsdl.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

public class SDLActivity extends Activity {
    protected static SDLActivity mSingleton;
    protected SDLSurface mSurface;
    protected RelativeLayout mLayout;
    public boolean mBrokenLibraries = true;
    private boolean mStarted;

    protected String[] getLibraries() {
        return new String[] { "SDL3", "main" };
    }

    public void loadLibraries() {
        for (String library : getLibraries()) System.loadLibrary(library);
    }

    protected String[] getArguments() {
        return new String[0];
    }

    /** SDL picks the orientation that the hint names; subclasses may choose their own. */
    public void setOrientationBis(int w, int h, boolean resizable, String hint) {
    }

    /** The game's request for its window's orientation. */
    public static void setOrientation(int w, int h, boolean resizable, String hint) {
        if (mSingleton != null) mSingleton.setOrientationBis(w, h, resizable, hint);
    }

    protected SDLSurface createSDLSurface(Context context) {
        return new SDLSurface(context);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            loadLibraries();
            mBrokenLibraries = false;
        } catch (UnsatisfiedLinkError e) {
            Log.e("SDL", "Could not load the game's libraries", e);
            return;
        }
        mSingleton = this;
        mSurface = createSDLSurface(this);
        mLayout = new RelativeLayout(this);
        mLayout.addView(mSurface);
        setContentView(mLayout);
    }

    /** The game's main function starts once the activity first shows. */
    @Override protected void onResume() {
        super.onResume();
        if (mBrokenLibraries || mStarted) return;
        mStarted = true;
        String[] libraries = getLibraries();
        nativeRunMain("lib" + libraries[libraries.length - 1] + ".so", "SDL_main", getArguments());
    }

    public static native int nativeRunMain(String library, String function, Object arguments);
}
