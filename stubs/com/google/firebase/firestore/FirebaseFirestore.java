// Stand-in for Cloud Firestore (not served by any registry here): a small document store kept in
// memory, filled at first use from stubs/firestore.json as a server would be. Only what the app calls.
package com.google.firebase.firestore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            instance.load("/firestore.json");
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    /** The documents of one collection, by id, in the order they were added. */
    synchronized Map<String, Map<String, Object>> documents(String path) {
        Map<String, Map<String, Object>> docs = collections.get(path);
        if (docs == null) {
            docs = new LinkedHashMap<>();
            collections.put(path, docs);
        }
        return docs;
    }

    private void load(String resource) {
        try (InputStream in = FirebaseFirestore.class.getResourceAsStream(resource)) {
            JSONObject root = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (Iterator<String> names = root.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONObject docs = root.getJSONObject(name);
                for (Iterator<String> ids = docs.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    JSONObject fields = docs.getJSONObject(id);
                    Map<String, Object> data = new HashMap<>();
                    for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        Object value = fields.get(key);
                        // Firestore keeps whole numbers as 64-bit integers.
                        data.put(key, value instanceof Integer ? Long.valueOf((Integer) value) : value);
                    }
                    documents(name).put(id, data);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load " + resource, e);
        }
    }
}
