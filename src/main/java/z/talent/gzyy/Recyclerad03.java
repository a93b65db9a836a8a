/*
 * Lists the videos of one category; each card shows a fixed image plus the subject and contact
 * number. A tap checks the local spk.db table for a row whose name equals this category's lx. Only
 * if such a row exists (payy writes one after a video purchase) is the link handed to a VIEW
 * intent; otherwise a toast asks the user to buy first and shows qq.
 */
package z.talent.gzyy;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.List;

// 一个分类的视频：买过该分类(spk.db)才能打开视频链接
public class Recyclerad03 extends RecyclerView.Adapter<Recyclerad00.ViewHolder> {
    List<String> links, subjects, qqNumbers;
    /**
     * qq and lx apply to the whole list: lx is the category looked up in spk.db, and qq is the
     * contact shown when it has not been bought.
     */
    String qq, lx;
    private Context mContext;

    public Recyclerad03(Context mContext, List<String> links, List<String> subjects, List<String> qqNumbers, String qq, String lx) {
        this.mContext = mContext;
        this.links = links;
        this.subjects = subjects;
        this.qqNumbers = qqNumbers;
        this.qq = qq;
        this.lx = lx;
    }

    @Override
    public Recyclerad00.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Recyclerad00.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_card_main1, parent, false));
    }

    @Override
    public void onBindViewHolder(Recyclerad00.ViewHolder holder, final int position) {
        holder.img.setImageResource(R.drawable.timg6);
        holder.tv.setText(Html.fromHtml(subjects.get(position) + "<br/>" + qqNumbers.get(position)));
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase sql = mContext.openOrCreateDatabase(mContext.getFilesDir() + "/spk.db", Context.MODE_PRIVATE, null);
                Cursor cursor = sql.rawQuery("SELECT * FROM spk WHERE name= ?", new String[]{lx});
                // The lookup runs on every click, so a purchase made after the list was shown
                // takes effect without rebinding.
                if (cursor.getCount() < 1) {
                    Toast.makeText(mContext, "请先点击“购买”，有问题联系QQ" + qq, Toast.LENGTH_SHORT).show();
                } else {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(position))));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return links.size();
    }
}
