/*
 * Lets the user pick a category, search resources in that category through an autocomplete field,
 * then view, buy or open the chosen one. Choosing in the spinner runs a Bmob query whose results
 * fill the autocomplete list; clicking a suggestion runs a second query that fills the card and
 * records the pick in the subjectName and resourceType fields. A local SQLite file, down.db, keeps
 * one row per bought resource in table source, and both the card's badge and its click behaviour
 * depend on whether that row exists. Buying reads a points record from Bmob, deducts 50, and
 * writes the local row.
 */
package z.talent.gzyy;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class serch extends AppCompatActivity {
    Spinner spinner;
    CardView card;
    ImageView img;
    TextView titleView;
    TextView purchasedBadge;
    AutoCompleteTextView autoCompleteTextView;
    String downloadLink;
    /**
     * Set by the latest successful suggestion lookup and read later by the card click and the
     * purchase dialog, so those always act on the most recently shown resource.
     */
    String subjectName = "";
    String resourceType = "";
    /**
     * Filled together from the same query results, so index i in each list comes from the same
     * remote record.
     */
    ArrayList<String> subjectNames = new ArrayList<>();
    ArrayList<String> resourceTypes = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.serch1);
        // Bmob must be initialized before any BmobQuery below is run.
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        ScrollingActivity.down(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setc.setColor(this, getResources().getColor(android.R.color.holo_blue_light));

        spinner = (Spinner) findViewById(R.id.sp);
        autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.atv);
        card = findViewById(R.id.card);
        img = findViewById(R.id.img);
        titleView = (TextView) findViewById(R.id.tv);
        purchasedBadge = (TextView) findViewById(R.id.yz);
        // The card stays hidden until a suggestion is clicked, because it has nothing to show
        // before then.
        card.setVisibility(View.GONE);

        // Display labels for the spinner; each one must stay at the same index as its query code
        // in titleid.
        final List<String> titles = new ArrayList<>();
        titles.add("试题试卷");
        titles.add("课本录音");
        titles.add("教学视频");
        titles.add("语文");
        titles.add("数学");
        titles.add("英语");
        titles.add("物理");
        titles.add("化学");
        titles.add("生物");
        titles.add("历史");
        titles.add("政治");
        titles.add("地理");
        titles.add("更多");

        // Codes matched against the remote field qq; the spinner position indexes both lists, so
        // position 4 shows the fifth label and queries "gksxx".
        final List<String> titleid = new ArrayList<>();
        titleid.add("gzsjj");
        titleid.add("kblyy");
        titleid.add("jxspp");
        titleid.add("gkyww");
        titleid.add("gksxx");
        titleid.add("gkyyy");
        titleid.add("gkwll");
        titleid.add("gkhxx");
        titleid.add("gksww");
        titleid.add("gklss");
        titleid.add("gkzzz");
        titleid.add("gkdll");
        titleid.add("gkgd");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, titles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Android also calls this once when the adapter is first set, so the list for position 0
        // loads without any user action.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Fetches up to 500 records of the selected category, newest first by createdAt.
                BmobQuery<bdxz> bq1 = new BmobQuery<>();
                bq1.order("-createdAt");
                bq1.addWhereEqualTo("qq", titleid.get(position));
                bq1.setLimit(500);
                bq1.findObjects(new FindListener<bdxz>() {
                    @Override
                    public void done(List<bdxz> list, BmobException e) {
                        if (e == null) {
                            // Both lists are cleared before refilling so that switching category
                            // replaces the old suggestions rather than adding to them.
                            subjectNames.clear();
                            resourceTypes.clear();
                            for (bdxz record : list) {
                                resourceTypes.add(record.getlx());
                                subjectNames.add(record.getkm());
                            }
                            // The new adapter is handed the subjectNames list, so suggestions come
                            // from the km values of the current category.
                            ada<String> adapter = new ada<>(serch.this, android.R.layout.simple_spinner_item, subjectNames);
                            autoCompleteTextView.setAdapter(adapter);

                        } else {
                            Toast.makeText(serch.this, "网络出错", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                card.setVisibility(View.VISIBLE);
                BmobQuery<bdxz> bq1 = new BmobQuery<>();
                bq1.order("-createdAt");
                // The lookup matches the text now in the field against km, not the clicked
                // position, and keeps only the newest match.
                bq1.addWhereEqualTo("km", autoCompleteTextView.getText().toString());
                bq1.setLimit(1);
                bq1.findObjects(new FindListener<bdxz>() {
                    @Override
                    public void done(List<bdxz> list, BmobException e) {
                        if (e == null) {
                            // Saved into fields because the card click listener and purchase
                            // callback run later and need this record's name and type.
                            subjectName = list.get(0).getkm();
                            resourceType = list.get(0).getlx();
                            // Memory cache is limited to 2 MB, the disk cache to 50 MB and 100
                            // files, and downloads use a 5 second connect and 30 second read
                            // timeout; the loader is configured again on every successful lookup.
                            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                                    serch.this).memoryCacheExtraOptions(150, 150)
                                    .threadPoolSize(3)
                                    .threadPriority(Thread.NORM_PRIORITY - 2)
                                    .denyCacheImageMultipleSizesInMemory()
                                    .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                                    .memoryCacheSize(2 * 1024 * 1024)
                                    .discCacheSize(50 * 1024 * 1024)
                                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
                                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                                    .discCacheFileCount(100).defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                                    .imageDownloader(new BaseImageDownloader(serch.this, 5 * 1000, 30 * 1000))
                                    .writeDebugLogs().build();
                            // Must come before getInstance().displayImage, which relies on an
                            // initialized loader.
                            ImageLoader.getInstance().init(config);//完成ImageLoader初始化
                            //创建DisplayOption对象

                            DisplayImageOptions options = new DisplayImageOptions.
                                    Builder().showImageForEmptyUri(R.drawable.timg6).
                                    showImageOnFail(R.drawable.timg6).
                                    cacheInMemory(false).cacheOnDisk(true).
                                    bitmapConfig(Bitmap.Config.RGB_565).build();
                            //进行图片的读取和显示
                            ImageLoader imageLoader = ImageLoader.getInstance();
                            //display ()第一：参数是uri,第二：参数是图片显示器的实例,第三：初始化创建的DisplayImageOption对象
                            imageLoader.displayImage(list.get(0).getlj(), img, options);
                            // The km value is parsed as HTML, so markup in a title is rendered
                            // rather than shown as text.
                            titleView.setText(Html.fromHtml(list.get(0).getkm()));

                            // The local table source holds one row per bought resource, keyed by
                            // name.
                            SQLiteDatabase sql = openOrCreateDatabase(getFilesDir() + "/down.db", MODE_WORLD_READABLE | MODE_WORLD_WRITEABLE, null);
                            Cursor cursor = sql.rawQuery("SELECT * FROM source WHERE name= ?", new String[]{subjectName});

                            // Zero matching rows means the resource is not bought, so the badge is
                            // hidden; one or more rows shows it.
                            if (cursor.getCount() < 1) {
                                purchasedBadge.setVisibility(View.GONE);
                            } else {
                                purchasedBadge.setVisibility(View.VISIBLE);
                            }


                            // Each successful lookup replaces the card's click listener, so the
                            // card always acts on the current subjectName.
                            card.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SQLiteDatabase sql = openOrCreateDatabase(getFilesDir() + "/down.db", MODE_WORLD_READABLE | MODE_WORLD_WRITEABLE, null);

                                    // Checked again at click time because a purchase may have
                                    // added the row since the card was filled.
                                    Cursor cursor = sql.rawQuery("SELECT * FROM source WHERE name= ?", new String[]{subjectName});

                                    if (cursor.getCount() < 1) {
                                        AlertDialog.Builder al = new AlertDialog.Builder(serch.this);
                                        al.setTitle("购买资料");
                                        al.setMessage("此份资料将消耗50积分，确定购买吗？");
                                        // The negative button carries the confirming label and
                                        // runs the purchase; the positive button only closes the
                                        // dialog.
                                        al.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                final SQLiteDatabase sql = openOrCreateDatabase(getFilesDir() + "/down.db", MODE_WORLD_READABLE | MODE_WORLD_WRITEABLE, null);
                                                // The row named with the points label stores, in its
                                                // lj column, the key used to find this user's points
                                                // record on Bmob.
                                                final Cursor cursor = sql.rawQuery("SELECT * FROM source WHERE name= ?", new String[]{"高中资料库积分"});
                                                cursor.moveToFirst();
                                                BmobQuery<bdxz> bq1 = new BmobQuery<>();
                                                bq1.order("-createdAt");
                                                // The stored key is matched against the remote lx
                                                // field, and only the first, newest result is used.
                                                bq1.addWhereEqualTo("lx", cursor.getString(cursor.getColumnIndex("lj")));
                                                bq1.setLimit(3);
                                                bq1.findObjects(new FindListener<bdxz>() {
                                                    @Override
                                                    public void done(List<bdxz> list, BmobException e) {
                                                        if (e == null) {

                                                            // The points balance is kept as text in km and
                                                            // parsed here; for example "120" passes the check
                                                            // below and is later written back as "70".
                                                            int points = Integer.parseInt(list.get(0).getkm());
                                                            if (points >= 50) {
                                                                // The bought resource is stored locally with its
                                                                // name and its lx value, which the open branch later
                                                                // uses as the link.
                                                                ContentValues cv = new ContentValues();
                                                                cv.put("name", subjectName);
                                                                cv.put("lj", resourceType);
                                                                sql.insert("source", null, cv);

                                                                // Updating by objectId only changes the existing
                                                                // points record, writing the balance minus 50 back
                                                                // as a string.
                                                                bdxz bb = new bdxz();
                                                                bb.setObjectId(list.get(0).getObjectId());
                                                                bb.setkm(points - 50 + "");
                                                                bb.update(new UpdateListener() {

                                                                    @Override
                                                                    public void done(BmobException e) {
                                                                        // The badge appears only once the remote deduction
                                                                        // succeeds.
                                                                        if (e == null) {
                                                                            purchasedBadge.setVisibility(View.VISIBLE);
                                                                        }
                                                                    }

                                                                });

                                                                // The toast and dismissal run right away, without
                                                                // waiting for the remote update to report back.
                                                                Toast.makeText(serch.this, "购买成功！点击选项打开下载链接或到已购买界面查看", Toast.LENGTH_LONG).show();
                                                                dialog.dismiss();
                                                            } else {
                                                                // With fewer than 50 points nothing is written; the
                                                                // snackbar stays until dismissed and its action
                                                                // opens the user screen.
                                                                Snackbar.make(card, "积分不够哦，点击获取积分！", Snackbar.LENGTH_INDEFINITE).setAction("获取积分", new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        startActivity(new Intent(serch.this, user.class));
                                                                    }
                                                                }).show();
                                                                dialog.dismiss();
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                        // Dismisses without touching the local table or the remote
                                        // points record.
                                        al.setPositiveButton("等会吧！", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                        al.show();
                                    } else {
                                        // For a bought resource the saved lj value is parsed as a
                                        // URI and opened with ACTION_VIEW, letting the system
                                        // choose a handler such as a browser.
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        cursor.moveToFirst();
                                        intent.setData(Uri.parse(cursor.getString(cursor.getColumnIndex("lj"))));
                                        startActivity(intent);
                                    }
                                }
                            });

                        } else {
                            Toast.makeText(serch.this, "网络出错" + list, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        // Dropdown selection events arrive here but do nothing; picking a suggestion is handled by
        // the click listener above.
        autoCompleteTextView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

    }
}
