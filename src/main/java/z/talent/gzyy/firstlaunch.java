/*
 * Shows a splash image and prepares local database files before handing off to the next screen.
 * The image URL and the button address come from the preferences file, and a Bmob query refreshes
 * them and saves its newest row for the next launch. A worker thread requests runtime permissions
 * on API 23 and above. When storage is granted, or at once below API 23, it copies raw resources
 * into database files on external storage, posting a message to messageHandler before each copy so
 * a dialog appears. After a short delay it starts MainActivity01 or help, chosen by the "helpo"
 * preference, and finishes.
 */
package z.talent.gzyy;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.xdeveloper.xpermission.XPermissionActivity;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 引导页 权限申请
public class firstlaunch extends XPermissionActivity {
    SharedPreferences preferences ;
    /**
     * Only the query callback writes through this editor, and it saves just the first entry of
     * announcements.
     */
    SharedPreferences.Editor editor ;
    AssetManager assetManager ;
    /**
     * The five database Files are assigned on the worker thread, inside the permission grant
     * handler or the pre-API-23 branch, before their sizes are checked and copied; they stay null
     * until then.
     */
    File dictionaryFile ;
    File bookFile ;
    File bsBookFile ;
    File wordFile ;
    File newJinFile ;
    File fileUnused ;
    File apkFile ;
    File spareFile ;
    ImageView splashImage ;
    Button enter ;

    String pendingUrl = "" ;
    /**
     * Each entry holds "lj" (image URL) and "enter" (address for the button), filled by the query
     * callback. A trailing entry with both values empty is always appended, and only index 0 is
     * read back.
     */
    List<HashMap<String,Object>> announcements = new ArrayList<>();

    /**
     * Ordering matters: the layout is set first, Bmob is initialized before the query, and
     * ImageLoader is initialized before the first displayImage. Slow work (permissions, file
     * copies, navigation) is pushed to a worker thread so the splash can draw.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first);//启动页
        /**
         * 5.0以上状态栏局部变色
         */
        if((android.os.Build.VERSION.SDK_INT >= 19) && (android.os.Build.VERSION.SDK_INT <= 21)) {
            // On API 19 to 21 both system bars are made translucent. At API 21 both blocks run, so
            // the next block clears translucent status again while translucent navigation from
            // here stays set.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow ();
            // A status bar color only takes effect with FLAG_TRANSLUCENT_STATUS cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set. LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the
            // content draw under the now transparent status bar.
            window.clearFlags (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView ().setSystemUiVisibility (
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
            window.addFlags (WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor (Color.TRANSPARENT);
        }

        //广告开始
        assetManager = getAssets();
        // "fmlj" and "enter" from the last successful query, and "helpo",
        // are read from this file.
        preferences = getSharedPreferences("rs", MODE_PRIVATE);
        editor = preferences.edit();
        // Must run before the BmobQuery below is sent.
        Bmob.initialize(this,"YOUR_BMOB_APP_ID") ;
        splashImage = (ImageView) findViewById(R.id.iv1) ;
        enter = (Button) findViewById(R.id.enter) ;
        // Memory cache 2 * 1024 * 1024 = 2,097,152 bytes, disk cache 50 MB capped at 100 files,
        // three loader threads below normal priority. LIFO means the most recently requested image
        // is loaded first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(150, 150)
                .threadPoolSize(3)//线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // You can pass your own memory cache implementation/你可以通过自己的内存缓存实现
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5 加密
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileCount(100) //缓存的文件数量
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
                .writeDebugLogs()
                .build();//开始构建
        // ImageLoader is a process-wide singleton; it keeps the configuration from its first init,
        // so the repeated init calls in the query callback leave these settings in force.
        ImageLoader.getInstance().init(config);
        // ysbg is shown for an empty URL or a failed load. No memory or disk caching here, and
        // RGB_565 uses 2 bytes per pixel instead of 4.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ysbg)
                .showImageOnFail(R.drawable.ysbg)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader imageLoader=ImageLoader.getInstance();
        // Displays the image saved by the previous successful query at once, before the network
        // answers. On a first launch "fmlj" is unset, "" is passed, and the empty-URI drawable
        // appears.
        imageLoader.displayImage(preferences.getString("fmlj",""),splashImage, options);

        // Asks for at most 3 rows whose lb equals "fmgz", newest first: the leading minus on
        // createdAt sorts descending, so the row at index 0 is the latest.
        BmobQuery<bdxz> bq =new BmobQuery<>();
        bq.order("-createdAt");
        bq.addWhereEqualTo("lb","fmgz") ;
        bq.setLimit(3);
        bq.findObjects(new FindListener<bdxz>() {
            @Override
            public void done(List<bdxz> list, BmobException e) {
                // A null exception means the query succeeded; the list may still be empty.
                if (e==null )
                {
                    for (bdxz bdd:list)
                    {
                        // Each row becomes one map in query order, so the newest row ends up at
                        // index 0.
                        HashMap<String,Object> hs = new HashMap<>();
                        hs.put("lj",bdd.getgonggaourl()) ;
                        hs.put("enter",bdd.getgonggaotitle()) ;
                        announcements.add(hs) ;
                    }

                    // This empty entry guarantees that index 0 exists. Example: 0 rows returned
                    // gives a list of size 1, and the saved "fmlj" and "enter" become ""; 3 rows
                    // give size 4 and the newest row is used.
                    HashMap<String,Object> hs = new HashMap<>();
                    hs.put("enter","") ;
                    hs.put("lj","") ;
                    announcements.add(hs) ;
                    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(firstlaunch.this)
                            .memoryCacheExtraOptions(150, 150)
                            .threadPoolSize(3)//线程池内加载的数量
                            .threadPriority(Thread.NORM_PRIORITY - 2)
                            .denyCacheImageMultipleSizesInMemory()
                            .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // You can pass your own memory cache implementation/你可以通过自己的内存缓存实现
                            .memoryCacheSize(2 * 1024 * 1024)
                            .discCacheSize(50 * 1024 * 1024)
                            .discCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5 加密
                            .tasksProcessingOrder(QueueProcessingType.LIFO)
                            .discCacheFileCount(100) //缓存的文件数量
                            .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                            .imageDownloader(new BaseImageDownloader(firstlaunch.this, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
                            .writeDebugLogs()
                            .build();//开始构建
                    ImageLoader.getInstance().init(config);

                    // Unlike the other two option sets, this one caches the downloaded image on
                    // disk.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(R.drawable.ysbg)
                            .showImageOnFail(R.drawable.ysbg)
                            .cacheInMemory(false)
                            .cacheOnDisk(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build();
                    ImageLoader imageLoader=ImageLoader.getInstance();
                    imageLoader.displayImage((String) announcements.get(0).get("lj"),splashImage, options);
                    // Persisting the newest row lets the next launch show its image immediately
                    // and lets the button use its address. commit writes synchronously before
                    // returning.
                    editor.putString("fmlj",(String) announcements.get(0).get("lj"));
                    editor.putString("enter",(String) announcements.get(0).get("enter"));
                    editor.commit();
                }else {
                    // On query failure nothing is saved; the image stored from an earlier success
                    // is shown again and "fmlj" and "enter" keep their old values.
                    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(firstlaunch.this)
                            .memoryCacheExtraOptions(150, 150)
                            .threadPoolSize(3)//线程池内加载的数量
                            .threadPriority(Thread.NORM_PRIORITY - 2)
                            .denyCacheImageMultipleSizesInMemory()
                            .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // You can pass your own memory cache implementation/你可以通过自己的内存缓存实现
                            .memoryCacheSize(2 * 1024 * 1024)
                            .discCacheSize(50 * 1024 * 1024)
                            .discCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5 加密
                            .tasksProcessingOrder(QueueProcessingType.LIFO)
                            .discCacheFileCount(100) //缓存的文件数量
                            .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                            .imageDownloader(new BaseImageDownloader(firstlaunch.this, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
                            .writeDebugLogs()
                            .build();//开始构建
                    ImageLoader.getInstance().init(config);
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(R.drawable.ysbg)
                            .showImageOnFail(R.drawable.ysbg)
                            .cacheInMemory(false)
                            .cacheOnDisk(false)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build();
                    ImageLoader imageLoader=ImageLoader.getInstance();
                    imageLoader.displayImage(preferences.getString("fmlj",""),splashImage, options);
                }
            }
        });

        // The address is read when the button is clicked, not when the listener is set, so a value
        // saved by the query callback after onCreate is already used.
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(preferences.getString("enter","http://m.iqiyi.com"))); //未保存地址时使用默认地址
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // An empty address (no row, or a row without one) has no app to open it.
                }
            }
        }) ;
        //广告结束
        new Thread(new Runnable() {
            // Runs after a 100 ms pause. Any exception escaping the work below is caught by the
            // outer handler and ignored, which stops the rest of setup and navigation for this
            // launch.
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                    // Runtime permission prompts exist from API 23; below that, permissions are
                    // granted at install, so the else branch goes straight to setup.
                    if (Build.VERSION.SDK_INT >= 23)//6.0
                    {
                        // Four requests are made in turn. Only the WRITE_EXTERNAL_STORAGE
                        // handler's onGranted continues to file setup and navigation; the grant
                        // handlers of the other three do nothing.
                        requestPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionHandler() {
                            @Override
                            public void onGranted() {

                            }
                            @Override
                            public boolean onNeverAsk() {//选择“禁止”
                                // The dialog cannot be dismissed by back or an outside tap. The
                                // positive button opens this app's system settings page; the
                                // negative button only closes the dialog.
                                new AlertDialog.Builder(firstlaunch.this)
                                        .setTitle("权限申请")
                                        .setMessage("在设置-应用-权限中开始电话权限，以保证功能的正常使用")
                                        .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                // ACTION_APPLICATION_DETAILS_SETTINGS needs a
                                                // "package:" URI naming the app. fromParts builds it
                                                // from this app's package name with no fragment.
                                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                intent.setData(uri);
                                                startActivity(intent);
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .setCancelable(false)
                                        .show();
                                return true;
                            }
                        });
                        // Same pattern as the location request: an empty grant handler and a
                        // settings dialog when the user chose never to be asked again.
                        requestPermission(new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionHandler() {
                            @Override
                            public void onGranted() {

                            }
                            @Override
                            public boolean onNeverAsk() {//选择“禁止”
                                new AlertDialog.Builder(firstlaunch.this)
                                        .setTitle("权限申请")
                                        .setMessage("在设置-应用-权限中开始电话权限，以保证功能的正常使用")
                                        .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                intent.setData(uri);
                                                startActivity(intent);
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .setCancelable(false)
                                        .show();
                                return true;
                            }
                        });
                        // Same pattern as the two requests above.
                        requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionHandler() {
                            @Override
                            public void onGranted() {

                            }
                            @Override
                            public boolean onNeverAsk() {//选择“禁止”
                                new AlertDialog.Builder(firstlaunch.this)
                                        .setTitle("权限申请")
                                        .setMessage("在设置-应用-权限中开始电话权限，以保证功能的正常使用")
                                        .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                intent.setData(uri);
                                                startActivity(intent);
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .setCancelable(false)
                                        .show();
                                return true;
                            }
                        });
                        // The grant of this permission drives everything else. It creates the
                        // folders, copies missing databases, patches the dictionary table and then
                        // navigates away.
                        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionHandler() {
                            @Override
                            public void onGranted() {
                                try {
                                    // mkdirs also creates any missing parents; its result is not
                                    // checked, and later file writes fail into their catch blocks
                                    // if the folder is absent.
                                    File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词");
                                    if (!appDir.exists()) {
                                        appDir.mkdirs();
                                    }
                                    // All files live in the app folder at the root of external
                                    // storage. Only the five .db files are written below.
                                    dictionaryFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/dic3500.db");
                                    bookFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/newbook.db");
                                    apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/new.apk");
                                    bsBookFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/bsbook.db");
                                    newJinFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/newjin.db");
                                    wordFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/wyword.db");
                                    // The audio subfolder is created ahead of time; nothing in
                                    // this method writes into it.
                                    if (!new File (Environment.getExternalStorageDirectory() + "/高中英语单词/audio").exists())
                                    {
                                        new File (Environment.getExternalStorageDirectory() + "/高中英语单词/audio").mkdirs () ;
                                    }
                                    boolean isExist_0 = dictionaryFile.exists();
                                    // Uses the non-short-circuit & so both sides are evaluated.
                                    // The file is recopied unless it exists and is longer than
                                    // 64,000,000 bytes. Example: a missing file has length 0, and
                                    // a 10,000,000-byte partial copy fails the size test, so both
                                    // are copied again.
                                    if (!(dictionaryFile.length() > 64000000 & isExist_0)) {
                                        // Posted before the copy starts, so messageHandler can
                                        // show its dialog on the main thread while this worker
                                        // thread writes the file.
                                        Message message = new Message();
                                        message.what = 1;
                                        messageHandler.sendMessage(message);
                                        // Copies in 1024-byte chunks and writes only the count
                                        // actually read, since the last read is usually shorter.
                                        // An I/O error silently ends the copy, leaving a short
                                        // file that the size check copies again on the next
                                        // launch.
                                        InputStream in = getResources().openRawResource(R.raw.r35);
                                        byte[] b = new byte[1024];
                                        try {
                                            FileOutputStream fos = new FileOutputStream(dictionaryFile);
                                            int ty;
                                            while ((ty = in.read(b)) != -1) {
                                                fos.write(b, 0, ty);
                                            }
                                            in.close();
                                            fos.close();
                                        } catch (Exception e) {
                                        }
                                    }
                                    // Opens the dictionary by full path; if the copy failed this
                                    // creates an empty database instead.
                                    SQLiteDatabase dictDb = openOrCreateDatabase(Environment.getExternalStorageDirectory() + "/高中英语单词/dic3500.db", MODE_WORLD_WRITEABLE, null);
                                    try{
                                        // getColumnIndex returns -1 when cxjl is absent, so the
                                        // column is added only once; SQLite accepts a column with
                                        // no declared type. If table word is missing, rawQuery
                                        // throws and the catch skips the change.
                                        Cursor cursor=dictDb.rawQuery("select * from word",null) ;
                                        int cxjlIndex = cursor.getColumnIndex("cxjl");
                                        if (cxjlIndex<0)
                                        {
                                            dictDb.execSQL("ALTER TABLE word ADD cxjl");
                                        }
                                    }catch (Exception e)
                                    {}
                                    boolean isExist_1 = bookFile.exists();
                                    // Copied unless the file exists and is longer than 240,000
                                    // bytes; message 3 precedes it.
                                    if (!(bookFile.length() > 240000 & isExist_1)) {
                                        Message message = new Message();
                                        message.what = 3;
                                        messageHandler.sendMessage(message);
                                        InputStream in = getResources().openRawResource(R.raw.book);
                                        byte[] b = new byte[1024];
                                        try {
                                            FileOutputStream fos = new FileOutputStream(bookFile);
                                            int ty;
                                            while ((ty = in.read(b)) != -1) {
                                                fos.write(b, 0, ty);
                                            }
                                            in.close();
                                            fos.close();
                                        } catch (Exception e) {
                                        }
                                    }
                                    boolean isExist_2 = bsBookFile.exists();
                                    // Threshold 159,000 bytes with message 5. This copy has no
                                    // catch of its own, so an error jumps to the catch below, and
                                    // execution then continues with the next two copies.
                                    if (!(bsBookFile.length() > 159000 & isExist_2)) {
                                        Message message = new Message();
                                        message.what = 5;
                                        messageHandler.sendMessage(message);
                                        InputStream in = getResources().openRawResource(R.raw.bsbb);
                                        byte[] b = new byte[1024];
                                        FileOutputStream fos = new FileOutputStream(bsBookFile);
                                        int ty;
                                        while ((ty = in.read(b)) != -1) {
                                            fos.write(b, 0, ty);
                                        }
                                        in.close();
                                        fos.close();
                                    }
                                }catch (Exception e)
                                {

                                }
                                // These two copies sit after the catch and still run when an
                                // earlier step failed. Both use a 500,000-byte threshold, with
                                // messages 6 and 7.
                                boolean isExist_3 = newJinFile.exists();
                                if (!(newJinFile.length() > 500000 & isExist_3)) {
                                    Message message = new Message();
                                    message.what = 6;
                                    messageHandler.sendMessage(message);
                                    InputStream in = getResources().openRawResource(R.raw.newjin);
                                    byte[] b = new byte[1024];
                                    try {
                                        FileOutputStream fos = new FileOutputStream(newJinFile);
                                        int ty;
                                        while ((ty = in.read(b)) != -1) {
                                            fos.write(b, 0, ty);
                                        }
                                        in.close();
                                        fos.close();
                                    } catch (Exception e) {
                                    }
                                }
                                boolean isExist_4 = wordFile.exists();
                                if (!(wordFile.length() > 500000 & isExist_4)) {
                                    Message message = new Message();
                                    message.what = 7;
                                    messageHandler.sendMessage(message);
                                    InputStream in = getResources().openRawResource(R.raw.wyword);
                                    byte[] b = new byte[1024];
                                    try {
                                        FileOutputStream fos = new FileOutputStream(wordFile);
                                        int ty;
                                        while ((ty = in.read(b)) != -1) {
                                            fos.write(b, 0, ty);
                                        }
                                        in.close();
                                        fos.close();
                                    } catch (Exception e) {
                                    }
                                }
                                // Navigation runs on yet another thread after a 100 ms pause, once
                                // all copies have finished. Any value of "helpo" other than "yes",
                                // including the default "no" when it was never saved, leads to
                                // help.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            Thread.sleep(100);
                                            if (preferences.getString("helpo", "no").equals("yes")) {
                                                // MainActivity01 receives the extra "what" set to
                                                // "1"; help receives no extras.
                                                Bundle bb = new Bundle();
                                                bb.putString("what", "1");
                                                Intent i = new Intent(firstlaunch.this, MainActivity01.class);
                                                i.putExtras(bb);
                                                startActivity(i);
                                            } else {
                                                Intent i = new Intent(firstlaunch.this, help.class);
                                                startActivity(i);
                                            }
                                            // finish removes this splash so Back from the next
                                            // screen does not return to it.
                                            finish();
                                        }catch (InterruptedException e){}
                                    }
                                }) .start();
                            }
                            @Override
                            public void onDenied() {
                                Toast.makeText(firstlaunch.this, "拒绝", Toast.LENGTH_SHORT).show();
                            }
                            @Override
                            public boolean onNeverAsk() {
                                new AlertDialog.Builder(firstlaunch.this)
                                        .setTitle("权限申请")
                                        .setMessage("在设置-应用-权限中开始电话权限，以保证功能的正常使用")
                                        .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                intent.setData(uri);
                                                startActivity(intent);
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .setCancelable(false)
                                        .show();
                                return true;
                            }
                        });
                    }
                  else
                    {
                      // Without runtime permissions the same setup runs directly. Here the bsbook
                      // copy has its own catch, and the navigation delay is 2500 ms so the splash
                      // stays visible for about 2.5 seconds.
                      File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词");
                      if (!appDir.exists()) {
                          appDir.mkdirs();
                      }
                         dictionaryFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/dic3500.db");
                         bookFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/newbook.db");
                         apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/new.apk");
                         bsBookFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/bsbook.db");
                         newJinFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/newjin.db");
                         wordFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/wyword.db");
                      if (!new File (Environment.getExternalStorageDirectory() + "/高中英语单词/audio").exists())
                      {
                          new File (Environment.getExternalStorageDirectory() + "/高中英语单词/audio").mkdirs () ;
                      }
                      boolean isExist_0 = dictionaryFile.exists();
                      // Same rule as above: copy unless the file exists and exceeds 64,000,000
                      // bytes.
                      if (!(dictionaryFile.length() > 64000000 & isExist_0)) {
                          Message message = new Message();
                          message.what = 1;
                          messageHandler.sendMessage(message);
                          InputStream in = getResources().openRawResource(R.raw.r35);
                          byte[] b = new byte[1024];
                          try {
                              FileOutputStream fos = new FileOutputStream(dictionaryFile);
                              int ty;
                              while ((ty = in.read(b)) != -1) {
                                  fos.write(b, 0, ty);
                              }
                              in.close();
                              fos.close();
                          } catch (Exception e) {
                          }
                      }
                        // Adds the cxjl column when absent, exactly as in the permission path.
                        SQLiteDatabase dictDb = openOrCreateDatabase(Environment.getExternalStorageDirectory() + "/高中英语单词/dic3500.db", MODE_WORLD_WRITEABLE, null);
                        try{
                            Cursor cursor=dictDb.rawQuery("select * from word",null) ;
                            int cxjlIndex = cursor.getColumnIndex("cxjl");
                            if (cxjlIndex<0)
                            {
                                dictDb.execSQL("ALTER TABLE word ADD cxjl");
                            }
                        }catch (Exception e)
                        {}
                      boolean isExist_1 = bookFile.exists();
                      if (!(bookFile.length() > 240000 & isExist_1)) {
                          Message message = new Message();
                          message.what = 3;
                          messageHandler.sendMessage(message);
                          InputStream in = getResources().openRawResource(R.raw.book);
                          byte[] b = new byte[1024];
                          try {
                              FileOutputStream fos = new FileOutputStream(bookFile);
                              int ty;
                              while ((ty = in.read(b)) != -1) {
                                  fos.write(b, 0, ty);
                              }
                              in.close();
                              fos.close();
                          } catch (Exception e) {
                          }
                      }
                      boolean isExist_2 = bsBookFile.exists();
                      // Unlike the permission path, an error here is caught locally and the
                      // remaining copies run as usual.
                      if (!(bsBookFile.length() > 159000 & isExist_2)) {
                          Message message = new Message();
                          message.what = 5;
                          messageHandler.sendMessage(message);
                          InputStream in = getResources().openRawResource(R.raw.bsbb);
                          byte[] b = new byte[1024];
                          try {
                              FileOutputStream fos = new FileOutputStream(bsBookFile);
                              int ty;
                              while ((ty = in.read(b)) != -1) {
                                  fos.write(b, 0, ty);
                              }
                              in.close();
                              fos.close();
                          } catch (Exception e) {
                          }
                      }
                        boolean isExist_3 = newJinFile.exists();
                        if (!(newJinFile.length() > 500000 & isExist_3))
                        {
                            Message message = new Message();
                            message.what = 6;
                            messageHandler.sendMessage(message);
                            InputStream in = getResources().openRawResource(R.raw.newjin);
                            byte[] b = new byte[1024];
                            try {
                                FileOutputStream fos = new FileOutputStream(newJinFile);
                                int ty;
                                while ((ty = in.read(b)) != -1) {
                                    fos.write(b, 0, ty);
                                }
                                in.close();
                                fos.close();
                            } catch (Exception e) {
                            }
                        }
                        boolean isExist_4 = wordFile.exists();
                        if (!(wordFile.length() > 500000 & isExist_4))
                        {
                            Message message = new Message();
                            message.what = 7;
                            messageHandler.sendMessage(message);
                            InputStream in = getResources().openRawResource(R.raw.wyword);
                            byte[] b = new byte[1024];
                            try {
                                FileOutputStream fos = new FileOutputStream(wordFile);
                                int ty;
                                while ((ty = in.read(b)) != -1) {
                                    fos.write(b, 0, ty);
                                }
                                in.close();
                                fos.close();
                            } catch (Exception e) {
                            }
                        }
                      new Thread(new Runnable() {
                          @Override
                          public void run() {
                              try {
                                  // The longer wait replaces the permission round trip as the
                                  // visible splash time.
                                  Thread.sleep(2500);
                                  if (preferences.getString("helpo", "no").equals("yes")) {
                                      Bundle bb = new Bundle();
                                      bb.putString("what", "1");
                                      Intent i = new Intent(firstlaunch.this, MainActivity01.class);
                                      i.putExtras(bb);
                                      startActivity(i);
                                  } else {
                                      Intent i = new Intent(firstlaunch.this, help.class);
                                      startActivity(i);
                                  }
                                  finish();
                              }catch (InterruptedException e){}
                          }
                      }) .start();
                    }

                }catch (Exception e)
                {

                }
            }
        }).start();
    }
    /**
     * 处理其他消息的Handler对象，展示是否完成
     */
    private static final int REQUEST_CODE_PERMISSION_SD = 100;
    private static final int REQUEST_CODE_PERMISSION_OTHER = 101;
    private static final int REQUEST_CODE_SETTING = 300;
    /**
     * Created by the field initializer on the main thread while the activity is constructed, so
     * the no-argument Handler binds to the main looper and copy messages from worker threads are
     * handled there.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each copy message shows the same untitled dialog with layout fir. A failure to show,
            // such as when the activity window is already gone, is caught and ignored.
            switch (msg.what) {
                case 1:
                    try {
                        final Dialog dialog = new Dialog(firstlaunch.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.fir);
                        dialog.show();
                    }catch (Exception e)
                    {}
                    break ;
                case 2:
                    try {
                        final Dialog dialog = new Dialog(firstlaunch.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.fir);
                        dialog.show();
                    }catch (Exception e)
                    {}
                    break ;
                case 3:
                    try {
                        final Dialog dialog = new Dialog(firstlaunch.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.fir);
                        dialog.show();
                    }catch (Exception e)
                    {}
                    break ;
                case 4:
                    try {
                        final Dialog dialog = new Dialog(firstlaunch.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.fir);
                        dialog.show();
                    }catch (Exception e)
                    {}
                    break ;
                case 5:
                    try {
                        final Dialog dialog = new Dialog(firstlaunch.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.fir);
                        dialog.show();
                    }catch (Exception e)
                    {}
                    break ;
                case 6:
                    try {
                        final Dialog dialog = new Dialog(firstlaunch.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.fir);
                        dialog.show();
                    }catch (Exception e)
                    {}
                    break ;
                case 7:
                    try {
                        final Dialog dialog = new Dialog(firstlaunch.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.fir);
                        dialog.show();
                    }catch (Exception e)
                    {}
                    break ;
                // Shows a long toast asking the user to allow the upcoming permissions.
                case 8:
                    Toast.makeText(firstlaunch.this,"你必须允许接下来给出的权限，不然不能正常使用",Toast.LENGTH_LONG).show();
                    break;
                default:
                    break ;
            }
            // The base Handler's handleMessage does nothing, so this call has no effect beyond the
            // switch.
            super.handleMessage(msg);
        }
    };
    /**
     * Copies an assets path to newPath recursively. AssetManager.list returning children marks a
     * directory, which is created and walked, with ".mp3" stripped from each child's target name;
     * an empty list marks a file, which is streamed across. Example: oldPath "audio" holding
     * "a.mp3" writes newPath/a.mp3 as newPath/a.
     */
    public void copyFilesFassets(Context context, String oldPath, String newPath) {
        try {
            String fileNames[] = context.getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
            if (fileNames.length > 0) {//如果是目录
                File file = new File(newPath);
                file.mkdirs();//递归创建目录
                // Each child is copied by its own recursive call with its own catch, so one
                // failing child shows a toast and the loop still goes on to its siblings.
                for (String fileName : fileNames) {
                    copyFilesFassets(context, oldPath + "/" + fileName, newPath+"/"+fileName.replaceAll(".mp3", ""));
                }
            } else {//如果是文件
                InputStream is = context.getAssets().open(oldPath);
                FileOutputStream fos = new FileOutputStream(new File(newPath));
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                    fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                }
                // flush before close pushes any buffered bytes out, though FileOutputStream writes
                // straight through.
                fos.flush();//刷新缓冲区
                is.close();
                fos.close();
            }
        } catch (Exception e) {
            // Any exception ends this copy and is shown as a long toast containing the exception
            // text.
            Toast.makeText(this,""+e,Toast.LENGTH_LONG).show();
        }
    }
}
