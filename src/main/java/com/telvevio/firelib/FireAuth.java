/*
 * Connects a Unity activity to Firebase sign-in (anonymous or Google) and Firebase Analytics, and
 * reports results back to Unity as text messages. Init must run first: it parses a JSON config,
 * initializes the default FirebaseApp once, sets mAuth and webApiId, registers an auth-state
 * listener and reports the current user. UserSignIn signs out any current user, then starts either
 * the Google sign-in activity (finished in onActivityResult) or an anonymous sign-in. Those paths
 * report through GetCurrentUser to the "Controllers" object's OnUserRead method. All auth state is
 * held in static fields, so every instance and callback shares it.
 */
package com.telvevio.firelib;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FireAuth extends UnityPlayerActivity implements GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "FireActivity";
    /**
     * Request code for the Google sign-in activity; onActivityResult ignores results that carry
     * any other code.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Compared with the int passed in from Unity; a provider that matches neither constant still
     * signs out the current user in UserSignIn but starts no sign-in.
     */
    private static final int ProviderAnonymous = 0;
    private static final int ProviderGoogle = 2;

    private static FirebaseAuth mAuth;
    private static FirebaseAuth.AuthStateListener mAuthListener;
    private static FirebaseUser _user;

    private static FirebaseApp _app;

    /**
     * -1 means no provider chosen; UserLogOut resets it to this, and GetCurrentUser reports the
     * value as provider=.
     */
    private static int _provider = -1;
    private static boolean _callback;

    /**
     * Web client id used for requestIdToken in GoogleAuth; it stays empty until an Init call reads
     * "webapiid".
     */
    private static String webApiId = "";

    private FirebaseAnalytics mFirebaseAnalytics;


    private static GoogleApiClient mGoogleApiClient;
    private static UnityPlayerActivity _instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Log.d(TAG, "Activity created");
        _instance = this;
    }

    /**
     * Returns the activity captured in onCreate, or null if onCreate has not run yet.
     */
    public static UnityPlayerActivity GetInstance() {
        return _instance;
    }

    /**
     * Expects JSON with the string keys webapiid, appid, database, apikey, storage and gsm; the
     * provider is stored for later reports.
     */
    public void Init(String strData, int provider) {
        _callback = true;
        _provider = provider;

        UnityDebug.Log(TAG, "Init");

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(strData);
            webApiId = jsonObject.getString("webapiid");

        } catch (JSONException e) {
            e.printStackTrace();
            UnityDebug.Log(TAG, e.getMessage());
        }
        // jsonObject is null only when strData is not valid JSON; a missing "webapiid" still
        // leaves it set, so setup continues with the previous webApiId.
        if (jsonObject == null) {
            return;
        }
        FirebaseOptions options;
        try {
            options = new FirebaseOptions.Builder()
                    .setApplicationId(jsonObject.getString("appid"))
                    .setDatabaseUrl(jsonObject.getString("database"))
                    .setApiKey(jsonObject.getString("apikey"))
                    .setStorageBucket(jsonObject.getString("storage"))
                    .setGcmSenderId(jsonObject.getString("gsm"))
                    .build();
        } catch (JSONException e) {
            e.printStackTrace();
            UnityDebug.Log(TAG, e.getMessage());
            return;
        }


        // _app is static, so only the first successful Init initializes the default app; later
        // calls keep those first options even if strData differs.
        if (_app == null) {
            // Initialize Firebase with your app settings.
            _app = FirebaseApp.initializeApp(this, options);
        }
        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                UnityDebug.Log(TAG, "onAuthStateChanged ");
                FirebaseUser user = mAuth.getCurrentUser();
                // Users are compared by reference, so a new FirebaseUser object for the same
                // account still counts as a change and is reported again.
                if (user != _user) {
                    UnityDebug.Log(TAG, "CHANGE USER to " + user);
                    _user = user;
                    GetCurrentUser();

                } else {
                    UnityDebug.Log(TAG, "onAuthStateChanged user " + _user);
                }

            }
        };
        mAuth.addAuthStateListener(mAuthListener);
        // Reports the current user right away; if the listener then sees this same object, it only
        // logs and sends no duplicate report.
        _user = mAuth.getCurrentUser();
        GetCurrentUser();

    }

    /**
     * Clears _user before the listener can react, so the later null-user callback only logs and
     * Unity receives just msg=UserLogOut.
     */
    public void UserLogOut() {
        FirebaseAuth.getInstance().signOut();
        _provider = -1;
        _user = null;
        UnityGateway.SendToGo("Controllers", "OnUserRead", "msg=UserLogOut");

    }

    public void UserSignIn(int provider) {
        UnityDebug.Log(TAG, "UserSignIn provider " + provider);
        _provider = provider;
        // Clearing _user here makes the user from the coming sign-in differ from _user, so the
        // change checks report it.
        if (_user != null) {
            FirebaseAuth.getInstance().signOut();
            _user = null;
        }
        if (_provider == ProviderGoogle) {
            GoogleAuth(webApiId);
        } else if (_provider == ProviderAnonymous) {
            AnonymousAuth();
        }


    }

    /**
     * On success, sends a line-based message, for example
     * "msg=\nserverkey=<token>\nuid=abc\nprovider=0\nname=NoNamePlayer"; a null user gives
     * "msg=user null" and a failed token request gives "msg=task".
     */
    public void GetCurrentUser() {
        UnityDebug.Log(TAG, "GetCurrentUser " + _user);
        if (_user == null) {
            UnityGateway.SendToGo("Controllers", "OnUserRead", "msg=user null");
        } else {

            UnityDebug.Log(TAG, "User !=null");
            // The callback uses this local copy, so it reads the user whose token was requested
            // even if _user changes before the token arrives.
            FirebaseUser user = _user;

            // true forces a token refresh, so the serverkey sent to Unity is freshly issued rather
            // than cached.
            user.getToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {

                public void onComplete(@NonNull Task<GetTokenResult> task) {
                    if (task.isSuccessful()) {
                        GetTokenResult res = task.getResult();
                        String idToken = res.getToken();
                        String uid = user.getUid();
                        String name = "NoNamePlayer";

                        // For non-anonymous users a null display name becomes the text "null" in
                        // the concatenated message.
                        if (!user.isAnonymous()) {
                            name = user.getDisplayName();
                        }
                        UnityDebug.Log(TAG, "isSuccessful");

                        UnityDebug.Log(TAG, "UID " + uid);


                        String cbResult = "msg=";
                        cbResult += "\nserverkey=" + idToken;
                        cbResult += "\nuid=" + uid;
                        // Reads _provider when the token arrives, not when it was requested.
                        cbResult += "\nprovider=" + _provider;
                        cbResult += "\nname=" + name;

                        UnityGateway.SendToGo("Controllers", "OnUserRead", cbResult);


                    } else {
                        UnityGateway.SendToGo("Controllers", "OnUserRead", "msg=task");

                    }
                }
            });
        }
    }

    /**
     * Builds a new GoogleApiClient on each call; the ID token needs the web client id from Init,
     * and the result comes back through onActivityResult with RC_SIGN_IN.
     */
    private void GoogleAuth(String webApiId) {
        UnityDebug.Log(TAG, "GoogleAuth Start");
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webApiId)
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        UnityDebug.Log(TAG, "GoogleAuth");
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }


    private void AnonymousAuth() {
        UnityDebug.Log(TAG, "AnonymousAuth");
        mAuth.signInAnonymously()
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        UnityDebug.Log(TAG, "signInAnonymously:onComplete:" + task.isSuccessful());

                        // If sign in fails, display a message to the user.
                        if (!task.isSuccessful()) {
                            UnityDebug.Log(TAG, "signInAnonymously", task.getException());
                            Toast.makeText(FireAuth.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Reports on both outcomes; after a failure that follows UserSignIn's
                        // sign-out, the current user is null and Unity receives "msg=user null".
                        _callback = true;
                        _user = FirebaseAuth.getInstance().getCurrentUser();
                        GetCurrentUser();

                    }


                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            UnityDebug.Log(TAG, "onActivityResult on GoogleAuth");
            // A result that arrives after the provider has changed from Google is only logged.
            if (_provider == ProviderGoogle) {

                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    UnityDebug.Log(TAG, "onActivityResult isSuccess");
                    GoogleSignInAccount account = result.getSignInAccount();
                    // Only the Google ID token is used; the access token argument is null.
                    AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
                    mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            UnityDebug.Log(TAG, "onActivityResult onComplete");
                            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                            // Unity is notified if the sign-in failed or the signed-in user object changed.
                            if (user != _user || !task.isSuccessful()) {
                                _user = user;
                                GetCurrentUser();
                            }

                        }


                    });
                } else {
                    UnityDebug.Log(TAG, "onActivityResult fail");
                }
            } else {
                UnityDebug.Log(TAG, "onActivityResult wrong provider ");
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // No matching re-registration happens on restart, so auth changes go unreported until Init
        // runs again.
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }


    /**
     * Expects JSON such as {"event":"e","count":2,"keys":["a","b"],"values":["1","2"]}, which logs
     * event e with a=1 and b=2.
     */
    public void AnalyticsSet(String strData) {
        UnityDebug.Log(TAG, "AnalyticsSet");

        JSONObject jsonObject = null;
        String evt = null;
        String[] keys = {};
        String[] vals = {};
        int count = 0;
        try {
            jsonObject = new JSONObject(strData);
            evt = jsonObject.getString("event");
            // count is read before the arrays and alone sets the loop bound, so it must not exceed
            // either array's length.
            count = jsonObject.getInt("count");

            JSONArray keyList = jsonObject.getJSONArray("keys");
            keys = new String[keyList.length()];
            for (int i = 0; i < keys.length; i++) {
                keys[i] = keyList.getString(i);
            }

            JSONArray valueList = jsonObject.getJSONArray("values");
            vals = new String[valueList.length()];
            for (int i = 0; i < vals.length; i++) {
                vals[i] = valueList.getString(i);
            }


        } catch (JSONException e) {
            e.printStackTrace();
            UnityDebug.Log(TAG, e.getMessage());
        }

        // If parsing failed after count was read, the arrays stay empty while count may be
        // non-zero.
        Bundle bundle = new Bundle();
        for (int i = 0; i < count; i++) {
            bundle.putString(keys[i], vals[i]);
        }

        mFirebaseAnalytics.logEvent(evt, bundle);
    }
}
