// Stand-in for Firebase Instance ID (cannot reach its servers here): hands out one local token per process.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = "local-" + UUID.randomUUID();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Never null here; Firebase returns null until its token has been fetched.
     */
    public String getToken() {
        return token;
    }

    /** Test hook: while set, fetching the id fails with it, as when Firebase cannot be reached. */
    public static Exception failure;

    public Task<InstanceIdResult> getInstanceId() {
        return failure != null ? Tasks.forException(failure) : Tasks.forResult(new InstanceIdResult(token));
    }
}
