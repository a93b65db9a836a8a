/*
 * Shows one text row per link, with the subject above a smaller type line. A click hands the row's
 * link to whatever activity handles a VIEW intent. The three lists are read at the same position
 * and the row count comes from links, so they must be equally long.
 */
package z.talent.gzyy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

// ListFrangment 的单列列表：标题与类型，点击打开链接
public class Recyclerad extends RecyclerView.Adapter<Recyclerad.ViewHolder> {
    private Context mContext;
    List<String> links;
    List<String> subjects;
    List<String> types;

    public Recyclerad(Context mContext, List<String> links, List<String> subjects, List<String> types) {
        this.mContext = mContext;
        this.links = links;
        this.subjects = subjects;
        this.types = types;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Subject and type are joined into HTML so that one TextView shows both lines. The strings
        // are parsed as HTML too, so any markup inside them is rendered.
        holder.tv.setText(Html.fromHtml(subjects.get(position) + "<br/><small>" + types.get(position) + "</small>"));
        holder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("android.intent.action.VIEW");
                // position is captured when the row is bound, and the link is read from the list
                // only at click time.
                intent.setData(Uri.parse(links.get(position)));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public ViewHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.tvfl);
        }
    }
}
