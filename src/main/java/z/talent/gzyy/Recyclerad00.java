/*
 * Binds parallel lists (image links, display texts, and per-row values passed on when paying) to
 * cards in a RecyclerView. Each bind loads the row's image with Universal Image Loader, plays a
 * zoom-in animation, and looks up the display text in the source table of the app-private down.db
 * to show or hide a purchased badge. A click on a card repeats that lookup. If the text is not
 * found, a payment-method dialog starts payy with the row's data; if it is found, the lj column of
 * the first match is opened with ACTION_VIEW.
 */
package z.talent.gzyy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class Recyclerad00 extends RecyclerView.Adapter<Recyclerad00.ViewHolder> {
    int PLUGINVERSION = 7;
    /**
     * Overwritten with the clicked row's text before any dialog uses it; it is shared by all rows,
     * so it always holds the last click.
     */
    String title = "资料下载";
    String link = "";
    ProgressDialog dialog;
    String APPID = "YOUR_APP_ID";
    /**
     * These initial lists are replaced by the constructor, which keeps the caller's list
     * references, so later changes the caller makes to them show up here.
     */
    List<String> links = new ArrayList<>();
    List<String> categoryTypes = new ArrayList<>();
    List<String> points = new ArrayList<>();
    private Context mContext;

    /**
     * Callers pass (links, subjects, categoryTypes): list supplies the image URLs, points the
     * display text and database key, and categoryTypes the value sent as "ljjj" on payment. All
     * three must be the same length as list, because getItemCount counts only list.
     */
    public Recyclerad00(Context mContext, List<String> list, List<String> points, List<String> categoryTypes) {
        this.mContext = mContext;
        this.links = list;
        this.categoryTypes = categoryTypes;
        this.points = points;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.list_item_card_main1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The configuration is built and passed to the singleton ImageLoader on every bind, before
        // any image is displayed.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(mContext)
                .memoryCacheExtraOptions(150, 150)
                .threadPoolSize(3)//线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)//磁盘缓存总大小
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileCount(100)//缓存到磁盘中最大图片数量
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(mContext, 5 * 1000, 30 * 1000))
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(configuration);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.timg6)//url爲空會顯示該圖片，自己放在drawable裏面的
                .showImageOnFail(R.drawable.timg6)//加載失敗顯示的圖片
                .cacheInMemory(false)//不緩存到內存
                .cacheOnDisk(false)//不緩存到sd卡（disk）
                .bitmapConfig(Bitmap.Config.RGB_565)//bitmap的設置
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // An empty link, such as the error placeholder's, shows timg6 instead of downloading
        // anything.
        imageLoader.displayImage(links.get(position), holder.img, options);
        // The text is parsed as HTML, so markup stored in the record is rendered rather than shown
        // as raw characters.
        holder.tv.setText(Html.fromHtml(points.get(position)));


        // Scales from 2.5 times size down to normal around the card's centre over 500 ms; it runs
        // on every bind, so cards also zoom in when they scroll back into view.
        ScaleAnimation scaleAnimation = new ScaleAnimation(2.5f, 1.0f, 2.5f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        holder.cardView.startAnimation(scaleAnimation);

        //查找已购买商品 显示已购买
        SQLiteDatabase db = mContext.openOrCreateDatabase(mContext.getFilesDir() + "/down.db",
                Context.MODE_PRIVATE, null);
        // The display text doubles as the lookup key: any row in source whose name matches marks
        // the item as bought.
        Cursor cursor = db.rawQuery("SELECT * FROM source WHERE name= ?", new String[]{points.get(position)});
        // Both branches set visibility because holders are recycled: a holder that showed the
        // badge for a bought item would otherwise keep it for an unbought one. Example: zero
        // matches gives GONE, while one or more gives VISIBLE.
        if (cursor.getCount() < 1) { //查询数量
            holder.purchasedBadge.setVisibility(View.GONE);
        } else {
            holder.purchasedBadge.setVisibility(View.VISIBLE);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time, and title and link are
                // adapter-wide fields, so each click overwrites them for this row.
                title = points.get(position);
                SQLiteDatabase db = mContext.openOrCreateDatabase(mContext.getFilesDir() + "/down.db",
                        Context.MODE_PRIVATE, null);
                // The lookup is repeated at click time rather than reusing the bind result, so a
                // purchase recorded after the card was bound is picked up here.
                Cursor cursor = db.rawQuery("SELECT * FROM source WHERE name= ?", new String[]{points.get(position)});
                if (cursor.getCount() < 1) {//查询数量
                    new AlertDialog.Builder(mContext)
                            .setTitle("选择购买方式")
                            .setItems(new String[]{"支付宝", "微信"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both options send the same extras to payy and differ only in
                                    // "which" ("zfb" for index 0, "wx" for index 1); any other
                                    // index does nothing.
                                    switch (which) {
                                        case 0:
                                            //跳转支付宝界面进行付费
                                            link = categoryTypes.get(position);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("ljjj", link);
                                            bundle.putString("zll", title);
                                            bundle.putString("which", "zfb");
                                            bundle.putString("what", "zlxz");
                                            Intent intent = new Intent(mContext, payy.class);
                                            intent.putExtras(bundle);
                                            mContext.startActivity(intent);
                                            break;

                                        case 1:
                                            //跳转微信界面进行付费
                                            link = categoryTypes.get(position);
                                            Bundle bundle2 = new Bundle();
                                            bundle2.putString("ljjj", link);
                                            bundle2.putString("zll", title);
                                            bundle2.putString("which", "wx");
                                            bundle2.putString("what", "zlxz");
                                            Intent intent2 = new Intent(mContext, payy.class);
                                            intent2.putExtras(bundle2);
                                            mContext.startActivity(intent2);
                                            break;

                                        default:
                                    }
                                }
                            })
                            .show();
                } else {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // If several rows share the name, only the first row's lj value is opened.
                    cursor.moveToFirst();
                    Uri uri = Uri.parse(cursor.getString(cursor.getColumnIndex("lj")));
                    intent.setData(uri);
                    mContext.startActivity(intent);
                }
            }

        });
    }

    @Override
    public int getItemCount() {
        // The item count comes from links alone, so a shorter points or categoryTypes list would
        // make the get calls in onBindViewHolder throw.
        return links.size();
    }

    /**
     * Resolves the card's child views once per holder, so binding only updates their content and
     * never calls findViewById again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        ImageView img;
        TextView tv;
        TextView purchasedBadge; //已购买标签
        CardView cardView;

        public ViewHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.img);
            tv = (TextView) view.findViewById(R.id.tv);
            purchasedBadge = (TextView) view.findViewById(R.id.yz);
            cardView = (CardView) view.findViewById(R.id.card);
        }
    }

}
