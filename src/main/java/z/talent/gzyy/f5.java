/*
 * Shows a banner image in a fragment and keeps it in step with the server. The view first paints
 * the image URL last saved under "zlym" in the "rs" preferences. A Bmob query then fetches bdxz
 * records of category "zlym", and when one comes back the newest record's lj image is shown and
 * its lj and km values are saved as "zlym" and "zlymurl" for the next visit. Tapping the image
 * opens detail with the saved link, and the open button starts ScrollingActivity.
 */
package z.talent.gzyy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class f5 extends Fragment {
    Button openButton, button, backgroundButton, mainButton, imageButton2, firstButton, imageButton1, actionButton1, actionButton3, actionButton4, secondButton, actionButton2;
    ImageView adImage;
    SharedPreferences prefs;
    ListView listView;
    TextView detailText, linkText;
    SharedPreferences.Editor prefsEditor;
    ProgressDialog progressDialog;
    /**
     * Starting link, replaced by the newest record's km value once the query succeeds.
     */
    String url = "http://www,wordapp.example";
    TelephonyManager telephonyManager;
    List<HashMap<String, Object>> adRecords = new ArrayList<HashMap<String, Object>>();
    SQLiteDatabase database;
    List<String> linkList = new ArrayList<String>();
    int statusCode;
    String statusText;
    TextView scoreText, subtitleText, titleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.mmm, container, false);
        // The same "rs" file is opened in li.
        prefs = getActivity().getSharedPreferences("rs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        openButton = (Button) rootView.findViewById(R.id.open);
        adImage = (ImageView) rootView.findViewById(R.id.iv);
        // The link is read from preferences when the tap happens, not when the view is built. A
        // tap after a successful query therefore opens the newly committed "zlymurl", and before
        // any save it opens the default link. detail also receives "visi" set to "gone".
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), detail.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", prefs.getString("zlymurl", "http://www,wordapp.example"));
                bundle.putString("visi", "gone");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Paints the cached banner at once, before the network answers. If nothing is stored yet,
        // the URI is "", so the error drawable set by showImageForEmptyUri appears. Any exception
        // here is swallowed, so the fragment still builds its view.
        try {
            // Memory cache is 2 MB, and the disk cache is capped at 50 MB and 100 files. Downloads
            // run on 3 threads, newest request first (LIFO), with a 5 s connect and 30 s read
            // timeout. ImageLoader is a singleton that keeps its first configuration, so the later
            // init calls in done() only log a warning.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                    .memoryCacheExtraOptions(150, 150)
                    .threadPoolSize(3)
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                    .memoryCacheSize(2 * 1024 * 1024)
                    .discCacheSize(50 * 1024 * 1024)
                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .discCacheFileCount(100) //缓存的文件数
                    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                    .imageDownloader(new BaseImageDownloader(getActivity(), 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
                    .writeDebugLogs()
                    .build();
            ImageLoader.getInstance().init(config);

            // Neither memory nor disk caching is used for this cached-URL display. RGB_565 stores
            // 2 bytes per pixel instead of ARGB_8888's 4, halving bitmap memory.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.error)
                    .showImageOnFail(R.drawable.error)
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(prefs.getString("zlym", ""), adImage, options);

            // Scales from 1.5x down to normal size around the view's centre over 800 ms, so the
            // banner appears to settle into place.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(800);
            adImage.startAnimation(scaleAnimation);
        } catch (Exception e) {
        }
        // Newest update first, only category "zlym", up to 500 rows. Only the first row is used
        // below.
        BmobQuery<bdxz> query = new BmobQuery<>();
        query.order("-updatedAt");
        query.addWhereEqualTo("lb", "zlym");
        query.setLimit(500);
        query.findObjects(new FindListener<bdxz>() {
            @Override
            public void done(List<bdxz> object, BmobException e) {
                // e is checked first, so on a failed query isEmpty is never reached. An empty list
                // is handled the same way as an error.
                if (e == null && !object.isEmpty()) {
                    try {
                        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                                .memoryCacheExtraOptions(150, 150)
                                .threadPoolSize(3)
                                .threadPriority(3)
                                .denyCacheImageMultipleSizesInMemory()
                                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                                .memoryCacheSize(2 * 1024 * 1024)
                                .discCacheSize(50 * 1024 * 1024)
                                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                                .tasksProcessingOrder(QueueProcessingType.LIFO)
                                .discCacheFileCount(100) //缓存的文件数
                                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                                .imageDownloader(new BaseImageDownloader(getActivity(), 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
                                .writeDebugLogs()
                                .build();
                        ImageLoader.getInstance().init(config);

                        // Unlike the other two displays, this one caches the downloaded image on
                        // disk.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showImageForEmptyUri(R.drawable.error)
                                .showImageOnFail(R.drawable.error)
                                .cacheInMemory(false)
                                .cacheOnDisk(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build();
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        imageLoader.displayImage(object.get(0).getlj(), adImage, options);

                        // A stronger zoom than the cached display: 2.5x down to 1x in 500 ms.
                        ScaleAnimation scaleAnimation = new ScaleAnimation(2.5f, 1.0f, 2.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnimation.setDuration(500);
                        adImage.startAnimation(scaleAnimation);
                    } catch (Exception e2) {
                    }
                    // These writes sit outside the display try block, so the new values are saved
                    // even if showing the image threw. commit writes synchronously. On the next
                    // onCreateView, the cached-image display then shows this record's lj image,
                    // and a tap opens its km link.
                    url = object.get(0).getkm();
                    prefsEditor.putString("zlym", object.get(0).getlj());
                    prefsEditor.putString("zlymurl", object.get(0).getkm());
                    prefsEditor.commit();
                } else {
                    // On a query error, or when no record matches, the stored image is shown again,
                    // without animation, and the stored keys stay as they were.
                    try {
                        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                                .memoryCacheExtraOptions(150, 150)
                                .threadPoolSize(3)
                                .threadPriority(3)
                                .denyCacheImageMultipleSizesInMemory()
                                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                                .memoryCacheSize(2 * 1024 * 1024)
                                .discCacheSize(50 * 1024 * 1024)
                                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                                .tasksProcessingOrder(QueueProcessingType.LIFO)
                                .discCacheFileCount(100) //缓存的文件数
                                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                                .imageDownloader(new BaseImageDownloader(getActivity(), 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
                                .writeDebugLogs()
                                .build();
                        ImageLoader.getInstance().init(config);

                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showImageForEmptyUri(R.drawable.error)
                                .showImageOnFail(R.drawable.error)
                                .cacheInMemory(false)
                                .cacheOnDisk(false)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build();
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        imageLoader.displayImage(prefs.getString("zlym", ""), adImage, options);
                    } catch (Exception e2) {
                    }
                }
            }
        });

        // Starts ScrollingActivity without extras.
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ScrollingActivity.class);
                startActivity(intent);
            }
        });
        return rootView;
    }

    /**
     * List adapter that renders each map's "km" entry as HTML in the item layout's tvfl view. Rows
     * are identified only by position: getItem yields null and getItemId 0 for every row.
     */
    class AdItemAdapter extends BaseAdapter {
        ImageView itemImage;
        Context context;
        List<HashMap<String, Object>> items;
        TextView itemText;

        public AdItemAdapter(Context context, List<HashMap<String, Object>> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0l;
        }

        @Override
        public View getView(int position, View view, ViewGroup group) {
            // Reuses a recycled row when the list supplies one, and inflates R.layout.item only
            // for new rows.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item, null);
            }
            TextView km = (TextView) view.findViewById(R.id.tvfl);
            // The "km" value must be a String, or the cast throws ClassCastException. HTML tags in
            // it, such as <b>, are rendered as styling.
            km.setText(Html.fromHtml((String) items.get(position).get("km")));
            return view;
        }
    }
}
