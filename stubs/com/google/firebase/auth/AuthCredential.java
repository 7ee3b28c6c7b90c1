// Stand-in for Firebase Auth: a provider's id token.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) { this.idToken = idToken; }
}
