// Stand-in for Firebase Auth: anonymous sign-in makes a new user, a Google id token its account's
// user (uid derived from it); both refused on an empty API key. Listeners run on the main looper.
package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;
    private final FirebaseApp app;
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) { this.app = app; }

    public static FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() { return currentUser; }

    /**
     * Firebase calls a listener once on registration; this stub does not.
     */
    public void addAuthStateListener(@NonNull AuthStateListener listener) { listeners.add(listener); }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) { listeners.remove(listener); }

    public void signOut() { setCurrentUser(null); }

    public Task<AuthResult> signInAnonymously() { return signIn(UUID.randomUUID().toString(), null); }

    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        String account = Uri.parse(credential.idToken).getQueryParameter("sub");
        return signIn(UUID.nameUUIDFromBytes(account.getBytes()).toString(), account);
    }

    private Task<AuthResult> signIn(String uid, String displayName) {
        String apiKey = app.getOptions().getApiKey();
        // Only a null or empty key is refused; Firebase checks the key with its service.
        if (apiKey == null || apiKey.isEmpty()) {
            return new Task<>(null, new IllegalArgumentException("API key not valid"));
        }
        setCurrentUser(new FirebaseUser(uid, displayName));
        return new Task<>(new AuthResult(), null);
    }

    private void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (AuthStateListener listener : new ArrayList<>(listeners)) {
                listener.onAuthStateChanged(this);
            }
        });
    }
}
