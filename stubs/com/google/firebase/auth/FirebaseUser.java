// Stand-in for Firebase Authentication (not served by any registry here): it lets the app's code
// run. A Google credential signs in the user named in its ID token's claims; nothing is verified.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;
    private final String displayName;
    private final String email;

    FirebaseUser(String uid, String displayName, String email) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}
