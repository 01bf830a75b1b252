// Stand-in for Firebase Authentication (not served by any registry here): it lets the app's code
// run. A Google credential signs in the user named in its ID token's claims; nothing is verified.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
