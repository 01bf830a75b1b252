// Stand-in for Cloud Firestore (not served by any registry here): a small document store kept in
// memory, filled at first use from stubs/firestore.json as a server would be. Only what the app calls.
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path, null, Direction.ASCENDING, null, -1);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, path, id);
    }
}
