/*
 * Requests the notification permission through PermissionManager while MainActivity is shown,
 * delivering the system's answer to the activity. The callbacks must come back as denied first,
 * then granted, then granted again once the permission is held.
 */
package com.welmero.solitaire.manager;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.welmero.solitaire.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    @Test
    public void pushRequestDeniedThenGrantedThroughMainActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity sa = shadowOf(activity);
        List<String> got = new ArrayList<>();
        PermissionManager.PermissionCallback cb = new PermissionManager.PermissionCallback() {
            public void onPermissionGranted() { got.add("granted"); }
            public void onPermissionDenied() { got.add("denied"); }
        };
        // Storage permission is reported as held from the start, unlike push.
        assertTrue(PermissionManager.hasStoragePermission());
        assertFalse(PermissionManager.hasPushPermission());
        for (int result : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            PermissionManager.requestPushPermission(cb);
            // Each request must ask for POST_NOTIFICATIONS alone.
            assertArrayEquals(new String[]{POST_NOTIFICATIONS}, sa.getLastRequestedPermission().requestedPermissions);
            // The grant is recorded before the answer arrives, so any check of the permission when
            // the result comes in sees it held.
            if (result == PackageManager.PERMISSION_GRANTED) shadowOf(activity.getApplication()).grantPermissions(POST_NOTIFICATIONS);
            // The system's answer to the request, delivered to the activity as Android does.
            sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{POST_NOTIFICATIONS})
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        }
        assertTrue(PermissionManager.hasPushPermission());
        PermissionManager.requestPushPermission(cb);
        // The third request, made while the permission is held, also reports granted.
        assertEquals("[denied, granted, granted]", got.toString());
    }
}
