// Stand-in for Firebase Auth (not served here): a signed-in user; a forced refresh gives a new token.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private String token;

    FirebaseUser(String uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }

    public String getProviderId() {
        return "firebase";
    }

    public Task<GetTokenResult> getToken(boolean forceRefresh) {
        if (forceRefresh || token == null) {
            token = UUID.randomUUID().toString();
        }
        return new Task<>(new GetTokenResult(token), null);
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return displayName == null;
    }

    public String getDisplayName() {
        return displayName;
    }
}
