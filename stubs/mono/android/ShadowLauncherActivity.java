/*
 * Stand-in for the JNI binding that the .NET for Android runtime gives LauncherActivity's native
 * methods: under Robolectric each call goes to the runtime's stand-in (see Runtime).
 */
package mono.android;

import android.content.Intent;
import android.os.Bundle;

import org.fentadex.pt.prototype.LauncherActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(LauncherActivity.class)
public class ShadowLauncherActivity extends ShadowActivity {
    @RealObject private LauncherActivity activity;

    @Implementation
    protected void n_onCreate(Bundle p0) {
        Runtime.invoke(LauncherActivity.class, activity, "n_onCreate", p0);
    }

    @Implementation
    protected void n_onResume() {
        Runtime.invoke(LauncherActivity.class, activity, "n_onResume");
    }

    @Implementation
    protected void n_onActivityResult(int p0, int p1, Intent p2) {
        Runtime.invoke(LauncherActivity.class, activity, "n_onActivityResult", p0, p1, p2);
    }

    @Implementation
    protected void n_onRequestPermissionsResult(int p0, String[] p1, int[] p2) {
        Runtime.invoke(LauncherActivity.class, activity, "n_onRequestPermissionsResult", p0, p1, p2);
    }
}
