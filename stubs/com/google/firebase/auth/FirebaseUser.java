// Stand-in for Firebase Auth: a signed-in user, given a new token on each call.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseUser {
    private final String uid;
    private final String displayName;

    FirebaseUser(String uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }

    public Task<GetTokenResult> getToken(boolean forceRefresh) {
        return new Task<>(new GetTokenResult(UUID.randomUUID().toString()), null);
    }

    public String getUid() { return uid; }

    public boolean isAnonymous() { return displayName == null; }

    public String getDisplayName() { return displayName; }
}
