/*
 * Reads the installed app through Robolectric's package manager and checks the launch entry, its
 * icon, two requested permissions and the declared GameActivity. It checks the package as the
 * platform sees it, not the classes themselves.
 */
package org.fentadex.pt.prototype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppManifestTest {
    @Test
    public void manifestLaunchesLauncherActivityWithItsIconAndDeclaresWhatTheCodeUses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager packages = context.getPackageManager();
        // A null intent here means the package declares no launcher activity, and the next line
        // then fails with a NullPointerException.
        Intent launch = packages.getLaunchIntentForPackage("org.fentadex.pt.beta");
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        int icon = packages.getActivityInfo(launch.getComponent(), 0).getIconResource();
        // getResourceName returns "package:type/entry", so this checks both the drawable's name
        // and that it belongs to the app's package.
        assertEquals("org.fentadex.pt.beta:drawable/pt_icon", context.getResources().getResourceName(icon));
        assertTrue(context.getDrawable(icon) instanceof BitmapDrawable);
        PackageInfo app = packages.getPackageInfo("org.fentadex.pt.beta",
                PackageManager.GET_ACTIVITIES | PackageManager.GET_PERMISSIONS);
        // containsAll lets the app request other permissions as well; only these two must be
        // present.
        assertTrue(List.of(app.requestedPermissions).containsAll(
                List.of(Manifest.permission.VIBRATE, Manifest.permission.RECORD_AUDIO)));
        // getActivityInfo throws NameNotFoundException if GameActivity is not declared, and the
        // throws clause turns that into a test failure.
        ActivityInfo game = packages.getActivityInfo(
                new android.content.ComponentName(context, GameActivity.class), 0);
        assertEquals(GameActivity.class.getName(), game.name);
    }
}
