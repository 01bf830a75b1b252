// Stand-in for Cloud Firestore (not served by any registry here): a small document store kept in
// memory, filled at first use from stubs/firestore.json as a server would be. Only what the app calls.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each builder call returns a new Query; get copies the collection under the store's lock, then
 * filters, sorts and cuts it.
 */
public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String path;
    private final String orderField;
    private final Direction direction;
    private final Object startAfter;
    private final long limit;

    Query(FirebaseFirestore db, String path, String orderField, Direction direction, Object startAfter, long limit) {
        this.db = db;
        this.path = path;
        this.orderField = orderField;
        this.direction = direction;
        this.startAfter = startAfter;
        this.limit = limit;
    }

    /**
     * A second orderBy replaces the field here, while Firestore adds it as a further sort key.
     */
    public Query orderBy(String field, Direction direction) {
        return new Query(db, path, field, direction, startAfter, limit);
    }

    /** Starts after the given value of the order field. */
    public Query startAfter(Object... fieldValues) {
        return new Query(db, path, orderField, direction, fieldValues[0], limit);
    }

    public Query limit(long limit) {
        return new Query(db, path, orderField, direction, startAfter, limit);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        synchronized (db) {
            // Unordered results come in insertion order here; Firestore orders them by document
            // ID.
            for (Map.Entry<String, Map<String, Object>> doc : db.documents(path).entrySet()) {
                docs.add(new QueryDocumentSnapshot(doc.getKey(), new HashMap<>(doc.getValue())));
            }
        }
        if (orderField != null) {
            final int sign = direction == Direction.DESCENDING ? -1 : 1;
            // Like Firestore, ordering leaves out documents without the field.
            for (Iterator<QueryDocumentSnapshot> it = docs.iterator(); it.hasNext(); ) {
                Object value = it.next().get(orderField);
                if (value == null || (startAfter != null && sign * compare(value, startAfter) <= 0)) {
                    it.remove();
                }
            }
            Collections.sort(docs, new Comparator<QueryDocumentSnapshot>() {
                @Override
                public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                    return sign * Query.compare(a.get(orderField), b.get(orderField));
                }
            });
        }
        if (limit >= 0 && docs.size() > limit) {
            docs = docs.subList(0, (int) limit);
        }
        return Tasks.forResult(new QuerySnapshot(docs));
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
