/*
 * The properties are set only inside backend, so it must run before any activity reads its
 * endpoints. waitFor, nextIntent and next consume started intents one at a time in order, so tests
 * must ask for screens in the order the app starts them. signIn chains these helpers through the
 * login hub, LoginMail and the explorer.
 */
package com.dordevik.dordevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.widget.EditText;

import com.dordevik.dordevik.capptuexplorer.ExplorerActivity;
import com.dordevik.dordevik.login.LoginActivity;
import com.dordevik.dordevik.login.LoginMail;
import com.dordevik.stubs.StubServers;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the stand-in servers once, points the app's settings at them, and drives the looper. */
public final class TestSupport {
    private static StubServers servers;

    private TestSupport() {
    }

    /**
     * The null check is synchronized, so at most one set of servers is ever started. Later calls
     * return the same servers and leave the properties unchanged.
     */
    public static synchronized StubServers backend() {
        if (servers == null) {
            // As on a device: Retrofit then hands its answers to the main thread.
            System.setProperty("java.vm.name", "Dalvik");
            try {
                servers = StubServers.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("dordevik.url.api", servers.getApiUrl());
            System.setProperty("dordevik.url.cashout", servers.getCashOutUrl());
            System.setProperty("dordevik.url.web", servers.getWebUrl());
            System.setProperty("dordevik.url.places", servers.getMapsUrl());
            // Every occurrence of /api/ is removed from the API URL, so a base that ends in that
            // segment is cut back to its host and port.
            System.setProperty("dordevik.url.s3", servers.getApiUrl().replace("/api/", ""));
        }
        return servers;
    }

    /**
     * As on a device, spinners report a choice once, after their layout (the host also reports it
     * at once, so each choice reached the screen twice and its late answer could replace the next).
     */
    public static void deviceSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The limit is thirty seconds of real time, not looper time, because answers come from the
        // servers' own threads.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each turn runs tasks due within 100 ms of the paused main looper's clock, then
            // sleeps 10 ms of real time so network threads can post their answers.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A final idle runs whatever was still queued when the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next Activity that the app starts and brings it up with that intent. */
    public static <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, nextIntent(type)).setup().get();
    }

    /** Waits for the next started Activity's intent and checks its class. */
    public static Intent nextIntent(Class<? extends Activity> type) {
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the intent it pulled. Each poll consumes one started
        // intent, so if an unexpected screen starts first, the class check below fails.
        waitFor("start of " + type.getSimpleName(), () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (!type.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("started " + next[0].getComponent().getClassName() + ", not " + type.getName());
        }
        return next[0];
    }

    /** Signs in through the login hub and the e-mail login screen; returns the explorer it opens. */
    public static ExplorerActivity signIn(String mail, String password) {
        backend();
        ActivityController<LoginActivity> hub = Robolectric.buildActivity(LoginActivity.class).setup();
        hub.get().findViewById(R.id.l_login_mail_button).performClick();
        LoginMail login = next(LoginMail.class);
        ((EditText) login.findViewById(R.id.l_edittext_user)).setText(mail);
        ((EditText) login.findViewById(R.id.l_edittext_password)).setText(password);
        login.findViewById(R.id.l_button_login).performClick();
        // The login screen ends by starting LoginActivity again. Delivering that intent to the
        // existing hub through onNewIntent leads the hub to start the explorer.
        hub.newIntent(nextIntent(LoginActivity.class));
        return next(ExplorerActivity.class);
    }
}
