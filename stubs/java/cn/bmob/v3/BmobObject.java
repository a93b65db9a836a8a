// Stand-in for the Bmob SDK's BmobObject (see Bmob.java): a row of the table named after the subclass,
// its String fields being the columns.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BmobObject {
    private String objectId;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void save(final SaveListener<String> listener) {
        final Map<String, String> row = columns();
        final String id;
        synchronized (Bmob.class) {
            id = Bmob.insert(Bmob.table(getClass().getSimpleName()), row);
        }
        objectId = id;
        Bmob.post(new Runnable() {
            public void run() {
                listener.done(id, null);
            }
        });
    }

    public void update(final UpdateListener listener) {
        BmobException error = new BmobException(101, "object not found for " + objectId);
        synchronized (Bmob.class) {
            for (Map<String, String> row : Bmob.table(getClass().getSimpleName())) {
                if (row.get("objectId").equals(objectId)) {
                    row.putAll(columns());
                    row.put("updatedAt", Bmob.now());
                    error = null;
                }
            }
        }
        final BmobException result = error;
        Bmob.post(new Runnable() {
            public void run() {
                listener.done(result);
            }
        });
    }

    /** The set fields of this object, by column name. */
    Map<String, String> columns() {
        Map<String, String> row = new HashMap<>();
        // Only the non-static String fields declared by the subclass itself become columns here,
        // while the real SDK also stores numbers, booleans, files and other column types.
        for (Field field : getClass().getDeclaredFields()) {
            if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())) continue;
            try {
                field.setAccessible(true);
                Object value = field.get(this);
                if (value != null) row.put(field.getName(), (String) value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return row;
    }

    void fill(Map<String, String> row) {
        objectId = row.get("objectId");
        for (Field field : getClass().getDeclaredFields()) {
            if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())) continue;
            try {
                field.setAccessible(true);
                field.set(this, row.get(field.getName()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
