/*
 * Lists essays: each row shows its summary rendered as HTML. A tap opens the in-app detail web
 * view with the matching entry of links as "url". The count comes from summaries, so links must be
 * at least as long.
 */
package z.talent.gzyy;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

// 作文列表：每行显示摘要（HTML），点击打开该作文的链接
public class Recycleradtl extends RecyclerView.Adapter<Recycleradtl.ViewHolder> {
    Context context;
    List<String> summaries, links;

    public Recycleradtl(Context context, List<String> summaries, List<String> links) {
        this.context = context;
        this.summaries = summaries;
        this.links = links;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Summaries are HTML, so tags in them become formatting in the row.
        holder.tv.setText(Html.fromHtml(summaries.get(position)));
        holder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page opens in the app's own detail screen, whereas Recyclerad hands its
                // links to a VIEW intent.
                Intent intent = new Intent(context, detail.class);
                intent.putExtra("url", links.get(position));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return summaries.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        ViewHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.tvfl);
        }
    }
}
