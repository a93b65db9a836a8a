/*
 * Runs the settings screen. Two check boxes mirror the int flags "sw" and "sh" in the private
 * preferences file "rs", and toggling them starts or stops the tzser and sprec services. Buttons
 * open the fk screen, the bundled about page, an update-notes dialog and a software update check.
 * The update check reads Bmob rows with lb "updateapp", newest first, and compares the newest
 * row's km with the app's "z.talent" meta-data. If they differ, it offers to download that row's
 * lj with Ion into new.apk and hand it to the package installer. The update notes come from
 * "gzgxsm" rows, and the newest one's text and image are shown in a custom dialog.
 */
package z.talent.gzyy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class more extends AppCompatActivity{
    Button dcs;
    Button sc;
    Button li;
    Button bt1;
    Button bt2;
    Button tj;
    Button yyzw;
    CheckBox cb;
    CheckBox cb2;
    CheckBox spcb;
    SharedPreferences sp;
    SharedPreferences.Editor ed;
    Button gxyg;
    Button rjgx;
    /**
     * Initial value only; the update check overwrites it with the "z.talent" meta-data before
     * comparing.
     */
    String version="zhangtalent1.0";
    Button fk;
    Button pfzx;
    Button sqzz;
    Button gy;
    /**
     * Both lists are fields, so each button press appends more rows, and index 0 stays the first
     * row loaded since the activity started.
     */
    List<HashMap<String,Object>> noticeList=new ArrayList<>();
    List<HashMap<String,Object>> updateList=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gd);
        setc.setColor(this,getResources().getColor(android.R.color.holo_blue_light));
        // One editor is kept and shared by both check-box listeners; each write is followed by
        // commit.
        sp=getSharedPreferences("rs",MODE_PRIVATE);
        ed=sp.edit();
        fk=(Button)findViewById(R.id.fk);
        gxyg=(Button)findViewById(R.id.gxsm);
        rjgx=(Button)findViewById(R.id.gxrj);
        pfzx=(Button)findViewById(R.id.pfbj);
        sqzz=(Button)findViewById(R.id.gksq);
        gy=(Button)findViewById(R.id.gy);
        cb=(CheckBox)findViewById(R.id.cb);
        spcb=(CheckBox)findViewById(R.id.spcb);
        // A value of 0 unchecks and 1 checks; any other value leaves the layout's default. These
        // setChecked calls run before the listeners are attached further down, so restoring the
        // state does not start or stop a service.
        int switchState = sp.getInt("sw", 0);
        switch(switchState){
            case 0:
                cb.setChecked(false);
                break;
            case 1:
                cb.setChecked(true);
                break;
            default:
                break;
        }
        // Same restore for the "sh" flag and spcb, also before its listener exists.
        int shState = sp.getInt("sh", 0);
        switch(shState){
            case 0:
                spcb.setChecked(false);
                break;
            case 1:
                spcb.setChecked(true);
                break;
            default:
                break;
        }
        rjgx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BmobQuery<bdxz> bq=new BmobQuery<>();
                bq.order("-createdAt");
                bq.addWhereEqualTo("lb", "updateapp");
                // Up to 500 rows are fetched, but only the first, newest row's km and lj are used.
                bq.setLimit(500);
                bq.findObjects(new FindListener<bdxz>() {
                    @Override
                    public void done(List<bdxz> object, BmobException e) {
                        if(e==null){
                            for(bdxz row:object){
                                HashMap<String,Object> hs=new HashMap<>();
                                hs.put("km",row.getkm());
                                hs.put("lj",row.getlj());
                                updateList.add(hs);
                            }
                            final PackageManager pm = getPackageManager();
                            try {
                                // On NameNotFoundException the stack trace is printed and version
                                // keeps its previous value.
                                ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                                version = ai.metaData.getString("z.talent");
                            } catch (PackageManager.NameNotFoundException ex) {
                                ex.printStackTrace();
                            }
                            // An empty list counts as up to date. Otherwise the newest row's km
                            // must equal version exactly; for example, a km matching the meta-data
                            // shows the "latest version" dialog, and any other string opens the
                            // download dialog.
                            if(updateList.isEmpty() || ((String) updateList.get(0).get("km")).equals(version))
                            {
                                AlertDialog.Builder al = new AlertDialog.Builder(more.this);
                                al.setTitle("软件更新");
                                al.setMessage("当前已是最新版本");
                                al.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                al.show();
                            }
                            else {
                                // Custom dialog from the gxapp layout, holding the message text,
                                // the progress bar pbb and the download and close buttons.
                                final Dialog dialog=new Dialog(more.this);
                                LayoutInflater la=LayoutInflater.from(more.this);
                                View gg =la.inflate(R.layout.gxapp,null);
                                Button btxz=(Button)gg.findViewById(R.id.btxz);
                                Button btgb=(Button)gg.findViewById(R.id.btgb);
                                final TextView tv=(TextView)gg.findViewById(R.id.tv);
                                final ProgressBar pbb=(ProgressBar)gg.findViewById(R.id.pbb);
                                tv.setText("检测到有新版本，是否下载");
                                btxz.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        tv.setText("在下载完成之前请不要关闭此窗口!");
                                        // Ion streams the newest row's lj into new.apk under the
                                        // app's external files directory and drives pbb as bytes
                                        // arrive; a null exception in the callback means the file
                                        // was written.
                                        Ion.with(more.this)
                                                .load((String) updateList.get(0).get("lj"))
                                                .progressBar(pbb)//设置进度条
                                                .write(new File(getExternalFilesDir(null), "new.apk"))//设置保存路径
                                                .setCallback(new FutureCallback<File>() {
                                                    @Override
                                                    public void onCompleted(Exception e, File file) {
                                                        if(e==null){
                                                            tv.setText("下载完成，马上跳转到安装界面");
                                                            try {
                                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                // Rebuilds the same new.apk path and sends it with
                                                                // the package-archive MIME type so the system
                                                                // installer opens it; any exception from
                                                                // startActivity is swallowed.
                                                                intent.setDataAndType(Uri.fromFile(new File(getExternalFilesDir(null), "new.apk")),
                                                                        "application/vnd.android.package-archive");
                                                                startActivity(intent);
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                        else {
                                                            tv.setText("下载出错");
                                                        }
                                                    }
                                                });
                                    }
                                });
                                btgb.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                // The no-title feature must be requested before setContentView, or
                                // Android throws.
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(gg);
                                dialog.show();
                            }
                        }
                        else {
                            Toast.makeText(more.this, "网络出错", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        gxyg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The diaitem dialog is shown at once; the query callback fills tv and iv1 later.
                final Dialog dialog=new Dialog(more.this);
                View gg=LayoutInflater.from(more.this).inflate(R.layout.diaitem,null);
                Button bt=(Button)gg.findViewById(R.id.bt);
                final TextView tv=(TextView)gg.findViewById(R.id.tv);
                final ImageView iv1=(ImageView)gg.findViewById(R.id.iv1);
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                BmobQuery<bdxz> bq=new BmobQuery<bdxz>();
                bq.order("-createdAt");
                bq.addWhereEqualTo("lb", "gzgxsm");
                bq.setLimit(5);
                bq.findObjects(new FindListener<bdxz>() {
                    @Override
                    public void done(List<bdxz> object, BmobException e) {
                        if(e==null){
                            for(bdxz row:object){
                                HashMap<String,Object> hs=new HashMap<>();
                                hs.put("km",row.getkm());
                                // Here lj holds getgonggaourl, an image address, unlike the
                                // download link stored under lj in updateList.
                                hs.put("lj",row.getgonggaourl());
                                noticeList.add(hs);
                            }
                            // This configuration allows 300x600 images in memory, while the
                            // options below cache on disk and not in memory.
                            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(more.this)
                                    .memoryCacheExtraOptions(300, 600)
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
                                    .imageDownloader(new BaseImageDownloader(more.this, 5 * 1000, 30 * 1000))
                                    .writeDebugLogs()
                                    .build();
                            ImageLoader.getInstance().init(config);
                            DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .showImageForEmptyUri(R.drawable.lvon)
                                    .showImageOnFail(R.drawable.lvon)
                                    .cacheInMemory(false)//禁用内存缓存
                                    .cacheOnDisk(true)//启用硬盘缓存
                                    .bitmapConfig(Bitmap.Config.RGB_565)
                                    .build();
                            ImageLoader imageLoader=ImageLoader.getInstance();
                            // Only the first row is shown; with no rows the dialog keeps its
                            // layout's text and image.
                            if(!noticeList.isEmpty()){
                                imageLoader.displayImage((String) noticeList.get(0).get("lj"),iv1,options);
                                tv.setText(Html.fromHtml((String) noticeList.get(0).get("km")));
                            }
                        }
                        else {
                            tv.setText("网络不可用，无法连接到服务器");
                        }
                    }
                });
                // Requested through the window before setContentView, for the same reason as in
                // the update dialog.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(gg);
                dialog.show();
            }
        });
        fk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(more.this, fk.class));
            }
        });
        gy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder ab=new AlertDialog.Builder(more.this);
                View vb=LayoutInflater.from(more.this).inflate(R.layout.gyrj,null);
                WebView wvv=(WebView)vb.findViewById(R.id.wvv);
                // Loads the about page bundled in the app's assets.
                wvv.loadUrl("file:///android_asset/about.html");
                ab.setView(vb);
                ab.show();
            }
        });
        spcb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The check goes through compoundButton.isChecked(), which matches the isChecked
                // argument. Because startService sits in a try, flag 1 is still saved even if
                // starting the service throws.
                if(compoundButton.isChecked()){
                    try {
                        startService(new Intent(more.this, sprec.class));
                    }catch (Exception e){}
                    ed.putInt("sh", 1);
                    ed.commit();
                }else {
                    // Unchecking stops sprec and stores 0, so the next onCreate restores spcb
                    // unchecked.
                    stopService(new Intent(more.this, sprec.class));
                    ed.putInt("sh", 0);
                    ed.commit();
                }
            }
        });
        // 每小时一词：开关存到 "sw"，并启动或停止 tzser
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The flag is committed before the service call, so the stored state follows the
                // box even if starting or stopping tzser fails.
                ed.putInt("sw", isChecked ? 1 : 0).commit();
                if (isChecked) startService(new Intent(more.this, tzser.class));
                else stopService(new Intent(more.this, tzser.class));
            }
        });
    }
}
