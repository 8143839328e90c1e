package com.dordevik.dordevik;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Each test gets a new Application, as after a process restart; the library singleton that keeps
 * receivers of earlier tests' screens is dropped with it.
 */
public class ResetAppStatics implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
