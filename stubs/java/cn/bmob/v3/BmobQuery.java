// Stand-in for the Bmob SDK's BmobQuery (see Bmob.java): equality filters, one order field ("-field"
// descending) and a limit, run over the in-memory table of the listener's row class.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BmobQuery<T> {
    private final Map<String, String> equalTo = new LinkedHashMap<>();
    private String order;
    private int limit = Integer.MAX_VALUE;

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        equalTo.put(key, String.valueOf(value));
        return this;
    }

    public BmobQuery<T> order(String order) {
        this.order = order;
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void findObjects(final FindListener<T> listener) {
        Class<T> type = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        final List<T> found = new ArrayList<>();
        BmobException error = null;
        try {
            List<Map<String, String>> rows = new ArrayList<>();
            synchronized (Bmob.class) {
                for (Map<String, String> row : Bmob.table(type.getSimpleName())) {
                    boolean match = true;
                    for (Map.Entry<String, String> where : equalTo.entrySet()) {
                        match &= where.getValue().equals(row.get(where.getKey()));
                    }
                    if (match) rows.add(new LinkedHashMap<>(row));
                }
            }
            if (order != null) {
                final boolean descending = order.startsWith("-");
                final String field = descending ? order.substring(1) : order;
                Collections.sort(rows, new Comparator<Map<String, String>>() {
                    public int compare(Map<String, String> a, Map<String, String> b) {
                        String x = a.get(field) == null ? "" : a.get(field);
                        String y = b.get(field) == null ? "" : b.get(field);
                        // Values compare as strings, so a column holding "10" sorts before "9",
                        // unlike the real Bmob service, which orders a numeric column by its
                        // numbers.
                        return descending ? y.compareTo(x) : x.compareTo(y);
                    }
                });
            }
            for (Map<String, String> row : rows.subList(0, Math.min(limit, rows.size()))) {
                T object = type.newInstance();
                ((BmobObject) object).fill(row);
                found.add(object);
            }
        } catch (ReflectiveOperationException e) {
            error = new BmobException(9015, e.toString());
        }
        final BmobException result = error;
        Bmob.post(new Runnable() {
            public void run() {
                listener.done(result == null ? found : null, result);
            }
        });
    }
}
