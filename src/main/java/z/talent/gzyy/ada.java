/*
 * The filter keeps the full list in all and, for each constraint, shows only the items whose
 * toString contains the typed text. performFiltering runs on the Filter's worker thread.
 * publishResults then swaps the matches into the adapter's own copy, so all is never changed.
 */
package z.talent.gzyy;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

// 搜索框的下拉提示：列出包含所输入文字的标题
public class ada<T> extends ArrayAdapter<T> {
    private List<T> all;

    public ada(Context context, int resource, List<T> objects) {
        super(context, resource, new ArrayList<T>(objects));
        all = new ArrayList<T>(objects);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<T> found = new ArrayList<>();
                for (T t : all) {
                    // The match is case-sensitive, and a null constraint keeps every item.
                    if (constraint == null || t.toString().contains(constraint)) found.add(t);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                clear();
                addAll((List<T>) results.values);
            }
        };
    }
}
