// Stand-in for Cloud Firestore (not served by any registry here): a small document store kept in
// memory, filled at first use from stubs/firestore.json as a server would be. Only what the app calls.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore db;
    private final String parent;
    private final String id;

    DocumentReference(FirebaseFirestore db, String parent, String id) {
        this.db = db;
        this.parent = parent;
        this.id = id;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(db, parent + "/" + id + "/" + name);
    }

    public Task<Void> set(Map<String, Object> data) {
        synchronized (db) {
            db.documents(parent).put(id, new HashMap<>(data));
        }
        return Tasks.forResult(null);
    }

    /** Changes the given fields; like Firestore, it fails when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        synchronized (db) {
            Map<String, Object> doc = db.documents(parent).get(id);
            if (doc == null) {
                return Tasks.forException(new FirebaseFirestoreException(
                        "No document to update: " + parent + "/" + id, FirebaseFirestoreException.Code.NOT_FOUND));
            }
            doc.putAll(data);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        synchronized (db) {
            db.documents(parent).remove(id);
        }
        return Tasks.forResult(null);
    }
}
