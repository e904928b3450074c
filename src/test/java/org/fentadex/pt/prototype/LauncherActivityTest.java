/*
 * Checks how LauncherActivity reaches its managed peer: each native callback goes through
 * Runtime.invoke, which looks up the registered method signature, to TypeManager's Peer, which
 * records the native name and then calls the Java base method. It also checks the list behind
 * monodroidAddReference and monodroidClearReferences, and that a subclass instance gets no peer.
 */
package org.fentadex.pt.prototype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

import mono.android.TypeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    @Test
    public void launchReachesTheManagedPeerThroughTheRuntime() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // peerOf throws IllegalStateException unless TypeManager.Activate was called with this
        // very instance, since peers are kept in an identity map.
        TypeManager.Peer peer = TypeManager.peerOf(activity);
        assertEquals("PT.AndroidLauncher.MainActivity, Launcher", peer.typeName);
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent());
        activity.onRequestPermissionsResult(2, new String[] { Manifest.permission.RECORD_AUDIO },
                new int[] { PackageManager.PERMISSION_GRANTED });
        // setup's create and resume come first, then the two direct calls; Peer.call adds each
        // native name before running the base method.
        assertEquals(List.of("n_onCreate", "n_onResume", "n_onActivityResult", "n_onRequestPermissionsResult"),
                peer.calls);
        Object held = new Object();
        activity.monodroidAddReference(held);
        // getField returns the activity's own list, so the clear below shows in this same
        // reference.
        List<?> references = ReflectionHelpers.getField(activity, "refList");
        assertEquals(List.of(held), references);
        activity.monodroidClearReferences();
        assertEquals(List.of(), references);
    }

    @Test
    public void onlyAnExactInstanceActivatesItsPeer() {
        LauncherActivity subclass = new LauncherActivity() { };
        // Nothing activated a peer for this anonymous subclass instance, so peerOf throws.
        assertThrows(IllegalStateException.class, () -> TypeManager.peerOf(subclass));
    }
}
