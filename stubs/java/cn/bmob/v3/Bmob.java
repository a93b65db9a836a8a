// Stand-in for the Bmob cloud SDK and its server (cn.bmob.v3), not the real service: the tables live in
// this process's memory, seeded from stubs/data/bmob/<table>.jsonl (one JSON row a line); queries
// filter, order and limit for real, save and update change the rows, and callbacks come on the main thread.
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Bmob {
    private static final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private static int nextId = 1;

    /**
     * Does nothing and ignores applicationId, whereas the real SDK's initialize sets the app up
     * with that application ID to reach Bmob's servers.
     */
    public static void initialize(Context context, String applicationId) {
    }

    static synchronized List<Map<String, String>> table(String name) {
        List<Map<String, String>> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
            InputStream in = Bmob.class.getClassLoader().getResourceAsStream("bmob/" + name + ".jsonl");
            if (in != null) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
                    for (String line; (line = reader.readLine()) != null; ) {
                        if (line.trim().isEmpty()) continue;
                        JSONObject json = new JSONObject(line);
                        Map<String, String> row = new HashMap<>();
                        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            row.put(key, json.getString(key));
                        }
                        insert(rows, row);
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("bad seed rows for table " + name, e);
                }
            }
        }
        return rows;
    }

    static synchronized String insert(List<Map<String, String>> rows, Map<String, String> row) {
        if (!row.containsKey("objectId")) row.put("objectId", String.format(Locale.US, "obj%07d", nextId++));
        if (!row.containsKey("createdAt")) row.put("createdAt", now());
        if (!row.containsKey("updatedAt")) row.put("updatedAt", row.get("createdAt"));
        rows.add(row);
        return row.get("objectId");
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
