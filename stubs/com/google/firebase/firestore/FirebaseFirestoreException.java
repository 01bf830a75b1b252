// Stand-in for Cloud Firestore (not served by any registry here): a small document store kept in
// memory, filled at first use from stubs/firestore.json as a server would be. Only what the app calls.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    public enum Code { NOT_FOUND }

    public FirebaseFirestoreException(String message, Code code) {
        super(code + ": " + message);
    }
}
