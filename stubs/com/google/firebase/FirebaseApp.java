// Stand-in for Firebase: the default app and its options.
package com.google.firebase;

public class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) { this.options = options; }

    public static FirebaseApp initializeApp(android.content.Context context, FirebaseOptions options) {
        // Replaces the default app; Firebase throws if it already exists.
        return defaultApp = new FirebaseApp(options);
    }

    public static FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        }
        return defaultApp;
    }

    public FirebaseOptions getOptions() { return options; }
}
