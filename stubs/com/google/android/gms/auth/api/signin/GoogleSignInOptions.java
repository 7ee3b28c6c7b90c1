// Stand-in for Play services: the audience asked for the account's id token.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();
    private String serverClientId;

    public String getServerClientId() { return serverClientId; }

    public static final class Builder {
        private final GoogleSignInOptions options = new GoogleSignInOptions();

        public Builder(GoogleSignInOptions base) { options.serverClientId = base.serverClientId; }

        public Builder requestIdToken(String serverClientId) {
            options.serverClientId = serverClientId;
            return this;
        }

        /**
         * Does nothing here, unlike Play services, which adds the email scope.
         */
        public Builder requestEmail() { return this; }

        public GoogleSignInOptions build() { return options; }
    }
}
