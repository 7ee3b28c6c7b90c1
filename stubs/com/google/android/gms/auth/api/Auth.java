// Stand-in for Play services. The sign-in intent, for the account chooser, carries the id token's
// audience; the chooser adds the account's name (KEY_ACCOUNT_NAME); the id token names both.
package com.google.android.gms.auth.api;

import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                    .putExtra("aud", client.getApiOptions(GOOGLE_SIGN_IN_API).getServerClientId());
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (name == null) {
                return new GoogleSignInResult(null);
            }
            // The id token here is a URI holding aud and sub, unlike Play services, whose id token
            // is a signed JWT.
            Uri idToken = new Uri.Builder().scheme("idtoken").authority("google")
                    .appendQueryParameter("aud", data.getStringExtra("aud"))
                    .appendQueryParameter("sub", name).build();
            return new GoogleSignInResult(new GoogleSignInAccount(idToken.toString()));
        }
    }
}
