/*
 * Robolectric calls onSetupApplicationState while it prepares each test's application. The hook
 * nulls the cached LocalBroadcastManager, empties AppCompat's delegate list, resets night mode to
 * follow the system, and clears the real-spinner property that deviceSpinners may have set.
 */
package com.dordevik.dordevik;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Each test gets a new Application, as after a process restart; the library statics that keep
 * earlier tests' screens (broadcast receivers, AppCompat delegates and night mode) are reset with it.
 */
public class ResetAppStatics implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            // The target is null because the field is static. The next getInstance call then
            // builds a manager with no receivers registered.
            instance.set(null, null);
            freshAppCompat(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            System.clearProperty("robolectric.useRealSpinnerSelection");
        } catch (ReflectiveOperationException e) {
            // A reflection failure, such as a renamed private field, stops setup instead of
            // letting tests run on leftover state.
            throw new IllegalStateException(e);
        }
    }

    /** AppCompat's statics as in a new process: no activities and the given night mode. */
    public static void freshAppCompat(int mode) throws ReflectiveOperationException {
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((java.util.Collection<?>) delegates.get(null)).clear();
        Field night = AppCompatDelegate.class.getDeclaredField("sDefaultNightMode");
        night.setAccessible(true);
        night.setInt(null, mode);
    }
}
