/*
 * Binds each map's "title" string to a row. A tap starts the activity held in show, with "unit"
 * set to the row position plus one, so row 0 opens unit "1". The show field is the one thing a
 * subclass changes to send the same rows to another screen.
 */
package z.talent.gzyy;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * newjinlistbook 的单元列表：第 position 行是第 position+1 单元，点击打开 wordnewjinshow，"unit" 对应 newjin.db 的 more 列。
 */
public class wordlistrecycle extends RecyclerView.Adapter<wordlistrecycle.ViewHolder> {
    private Context mContext;
    ArrayList<HashMap<String, Object>> list;
    /**
     * Read when a row is tapped, not when it is bound, so a subclass constructor that reassigns it
     * takes effect for every row.
     */
    Class<?> show = wordnewjinshow.class;

    public wordlistrecycle(Context mContext, ArrayList<HashMap<String, Object>> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tv.setText((String) list.get(position).get("title"));
        holder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, show);
                // Each listener captures its own bind's position, so it sends that row's unit
                // number.
                intent.putExtra("unit", String.valueOf(position + 1));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        ViewHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.tvfl);
        }
    }
}
