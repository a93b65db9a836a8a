/*
 * Shows category cards that reuse Recyclerad00's view holder with the card layout. Each card shows
 * an image loaded from links and an HTML title, and a tap opens spshow with the card's type as
 * "lx" and its contact as "qq". All four lists are indexed by the same position and the count
 * comes from links, so they must have equal length.
 */
package z.talent.gzyy;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

// 视频分类卡片：点击进入该分类的视频列表 spshow
public class Recyclerad01 extends RecyclerView.Adapter<Recyclerad00.ViewHolder> {
    /**
     * links holds image addresses here, not page links; titles, types and contacts run parallel to
     * it.
     */
    List<String> links, titles, types, contacts;
    private Context mContext;

    public Recyclerad01(Context mContext, List<String> links, List<String> titles, List<String> types, List<String> contacts) {
        this.mContext = mContext;
        this.links = links;
        this.titles = titles;
        this.types = types;
        this.contacts = contacts;
    }

    @Override
    public Recyclerad00.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Recyclerad00.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_card_main1, parent, false));
    }

    @Override
    public void onBindViewHolder(Recyclerad00.ViewHolder holder, final int position) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));
        // An empty or failing image address falls back to the same drawable timg6, so every card
        // shows a picture.
        ImageLoader.getInstance().displayImage(links.get(position), holder.img, new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.timg6).showImageOnFail(R.drawable.timg6).build());
        holder.tv.setText(Html.fromHtml(titles.get(position)));
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, spshow.class);
                intent.putExtra("lx", types.get(position));
                intent.putExtra("qq", contacts.get(position));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return links.size();
    }
}
