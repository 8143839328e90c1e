/*
 * Checks what the application sets up when Robolectric creates it before the test. It expects a
 * low-importance notification channel with id my_channel_01, a started TransferService, and an app
 * tracker that getTracker returns as the same instance on repeated calls.
 */
package com.dordevik.dordevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DordevikApplicationTest {

    @Test
    public void startSetsUpChannelTransferServiceAndTrackers() {
        DordevikApplication app = (DordevikApplication) RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel("my_channel_01");
        assertNotNull(channel);
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());

        // This takes the first service the app started, and it must be TransferService. If any
        // other service were started before it, this check would fail.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TransferService.class.getName(), started.getComponent().getClassName());

        Tracker app1 = app.getTracker(DordevikApplication.TrackerName.APP_TRACKER);
        assertNotNull(app1);
        // The check is for the same instance, not just an equal one, so the tracker for a name is
        // built once and then reused.
        assertSame(app1, app.getTracker(DordevikApplication.TrackerName.APP_TRACKER));
    }
}
