// Stand-in for Firebase Authentication (not served by any registry here): it lets the app's code
// run. A Google credential signs in the user named in its ID token's claims; nothing is verified.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

public class FirebaseAuth {

    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            // An ID token is header.claims.signature, each part base64url; "sub" names the user.
            String claimsPart = credential.idToken.split("\\.")[1];
            JSONObject claims = new JSONObject(new String(
                    Base64.decode(claimsPart, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8"));
            final FirebaseUser user = new FirebaseUser(claims.getString("sub"),
                    claims.optString("name", null), claims.optString("email", null));
            currentUser = user;
            return Tasks.<AuthResult>forResult(new AuthResult() {
                @Override
                public FirebaseUser getUser() {
                    return user;
                }
            });
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public void signOut() {
        currentUser = null;
    }
}
