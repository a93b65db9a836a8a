/*
 * Builds the first home-tab view. It fills a word card from a local SQLite word list, then asks
 * the Bmob backend for the newest "firstdesk" record to fill the consult line and a cover image.
 * That answer arrives later in a callback, which stores the consult and material URLs in fields.
 * The click listeners read those fields only at tap time, so they hold null until the callback has
 * run. Tapping the consult text opens detail with consultUrl, and tapping the image plays
 * materialUrl through TbsVideo.
 */
package z.talent.gzyy;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.smtt.sdk.TbsVideo;

import java.util.List;

public class mf1 extends Fragment {
    // 随机单词显示
    TextView noticeText;
    // 资料
    TextView materialText;
    // 咨询
    TextView consultText;
    // 通知标题
    TextView noticeView;
    // 资料标题
    TextView materialView;
    // 咨询标题
    TextView consultView;
    // 通知消息
    String noticeMessage;
    // 通知URL
    String noticeUrl;
    // 资料消息
    String materialMessage;
    // 资料URL
    String materialUrl;
    // 资料链接
    String materialLink;
    // 咨询消息
    String consultMessage;
    // 咨询URL
    String consultUrl;
    /**
     * Target for the cover image loaded from the query's getgonggaomg value; its click plays
     * materialUrl.
     */
    @Nullable
    ImageView imageView;
    public mf1() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        // attachToRoot is false because the Fragment attaches the returned view to its container
        // itself.
        View view=inflater.inflate(R.layout.content_main01,container,false);
        noticeView=(TextView)view.findViewById(R.id.gonggao);
        noticeText=(TextView)view.findViewById(R.id.gonggaomsg);
        consultView=(TextView)view.findViewById(R.id.zixun);
        consultText=(TextView)view.findViewById(R.id.zixunmsg);
        materialView=(TextView)view.findViewById(R.id.ziliao);
        imageView=(ImageView)view.findViewById(R.id.ivsp);
        try {
            // The database lives at a fixed path under external storage. openOrCreateDatabase
            // creates an empty file when none exists, so the query below then fails for lack of a
            // "word" table and the catch shows the loading text instead.
            SQLiteDatabase db= SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().getAbsolutePath()+"/高中英语单词/dic3500.db",null);
            // Only rows whose type is "gk" are used, and ordering by RANDOM() makes each new view
            // show a different word; indexes 1 to 3 below are dc, yb and ys.
            Cursor cursor=db.query("word",new String[]{"_id","dc","yb","ys","cg","jj","yd", "pic","tip","osen"},"type=?",new String[]{"gk"},null,null,"RANDOM()");
            // On an empty result moveToFirst returns false, so getString throws and the catch
            // block takes over.
            cursor.moveToFirst();
            // The three columns are joined with <br/> so Html.fromHtml renders them on three
            // lines.
            noticeText.setText(Html.fromHtml(cursor.getString(1)+"<br/>"+cursor.getString(2)+"<br/>"+cursor.getString(3)));
            cursor.close();
            db.close();
        }catch (Exception e){
            noticeText.setText(Html.fromHtml("单词加载中..."));
        }

        // Loader settings are a 2 MB memory cache, a 50 MB disk cache of at most 100 files, and 3
        // threads. LIFO order loads the newest request first, with a 5 s connect and 30 s read
        // timeout.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .memoryCacheExtraOptions(150, 150)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileCount(100) // 缓存的文件数量
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(getActivity(), 5 * 1000, 30 * 1000))
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
        // An empty or failing URI shows ysbg; with both caches off, the image is fetched again
        // every time the view is built.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ysbg)
                .showImageOnFail(R.drawable.ysbg)
                .cacheInMemory(false)//禁用内存缓存
                .cacheOnDisk(false)//禁用硬盘缓存
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        final ImageLoader imageLoader=ImageLoader.getInstance();
        BmobQuery<bdxz> bq=new BmobQuery<bdxz>();
        // Newest first by createdAt, only rows with lb equal to "firstdesk", at most 3, though
        // only index 0 is used.
        bq.order("-createdAt");
        bq.addWhereEqualTo("lb", "firstdesk");
        bq.setLimit(3);
        bq.findObjects(new FindListener<bdxz>() {
            @Override
            public void done(List<bdxz> object, BmobException e) {
                // An error and an empty result both fall through to the offline branch.
                if(e==null&&!object.isEmpty()){
                    consultText.setText(Html.fromHtml(object.get(0).getzixuntitle()));
                    consultMessage=object.get(0).getzixuntitle();
                    consultUrl=object.get(0).getzixunurl();
                    materialMessage=object.get(0).getgonggaomg();
                    // The same getgonggaomg value is kept as materialMessage and also used as the
                    // image URI.
                    imageLoader.displayImage(object.get(0).getgonggaomg(),imageView, options);
                    materialUrl=object.get(0).getlx();
                    materialLink=object.get(0).getlj();
                }
                else {
                    consultText.setText("无网络，获取数据失败");
                    imageLoader.displayImage("123", imageView, options);
                    consultMessage="无网络，获取数据失败";
                    // Falls back to the bundled about.html so a consult tap still opens a page
                    // while offline.
                    consultUrl="file:///android_asset/about.html";
                    materialMessage="无网络，获取数据失败";
                    materialUrl="file:///android_asset/about.html";
                }
            }
        });
        // The "visi" extra is set to "gone", and the URL is taken from consultUrl when tapped, not
        // when the listener is attached.
        consultText.setOnClickListener(new View.OnClickListener()//咨询标题点击事件
        {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("visi", "gone");
                bundle.putString("url",consultUrl);
                Intent intent=new Intent(getActivity(),detail.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        noticeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays whatever materialUrl holds at tap time, which is the getlx value or the
                // about.html fallback.
                TbsVideo.openVideo(getActivity(), materialUrl);
            }
        });
        return view;
    }
}
