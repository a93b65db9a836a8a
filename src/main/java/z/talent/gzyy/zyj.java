/*
 * Loads records of type bdxz from Bmob whose field "lb" equals "zss", newest first, and shows them
 * in a ListView. Each record is flattened into a HashMap under the keys user, title, img, xq, zfb,
 * lj and oid and added to the shared items list. ProductAdapter renders user and title for each
 * row, and tapping a row starts xq with that row's values as string extras. The refresh button
 * repeats the same query; each successful load clears and refills items and installs a new adapter
 * over it.
 */
package z.talent.gzyy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class zyj extends AppCompatActivity {
    /**
     * Opened in onCreate from the private preferences file "rs", with an editor created right
     * after.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    LinearLayout contentLayout;
    ListView listView;
    Button emptyButton, refreshButton, buttonOne, buttonTwo, buttonThree, buttonFour, buttonFive, buttonSix, buttonSeven, buttonEight;
    /**
     * Shared by both loaders, the adapter and the click handlers, so a row's position in the list
     * is also its index here.
     */
    List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    List<HashMap<String, Object>> unusedItems = new ArrayList<HashMap<String, Object>>();
    /**
     * Reassigned per record; a fresh map is created on each loop pass, so earlier rows already in
     * items are not overwritten.
     */
    HashMap<String, Object> item = null;

    // Clips the bitmap into a 50x50 square with rounded corners
    public Bitmap bb(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(50,50, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // With SRC_IN the result takes the source bitmap's colours, so only the mask's alpha
        // matters here, not this colour.
        paint.setColor(0xff0000ff);
        RectF rectF = new RectF(0,0,50,50);
        float roundPx = 5;
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // The transfer mode is set after the mask is drawn so the mask itself is painted normally
        // and only the bitmap is composited against it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rectF, paint);
        return output;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The translucent status bar flag exists only from API level 19.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.zy);
        prefs = getSharedPreferences("rs", MODE_PRIVATE);
        editor = prefs.edit();
        listView = (ListView) findViewById(R.id.lv);
        emptyButton = (Button) findViewById(R.id.sc);
        refreshButton = (Button) findViewById(R.id.re);

        contentLayout = (LinearLayout) findViewById(R.id.fll);

        // Bmob must be initialized before any BmobQuery is executed below.
        Bmob.initialize(getApplicationContext(), "YOUR_BMOB_APP_ID");
        BmobQuery<bdxz> query = new BmobQuery<bdxz>();
        // The leading minus sorts by createdAt in descending order, so the newest records come
        // first.
        query.order("-createdAt");
        query.addWhereEqualTo("lb", "zss");
        // Caps the result at 5000 records; any beyond that are not returned.
        query.setLimit(5000);
        // Results arrive later in done, so the list stays empty until the query finishes.
        query.findObjects(new FindListener<bdxz>() {
            @Override
            public void done(List<bdxz> object, BmobException e) {
                // A null exception means the query succeeded and object holds the results.
                if (e == null) {
                    // Clearing first keeps repeated loads from appending duplicates to the list.
                    items.clear();
                    for (bdxz entry : object) {
                        item = new HashMap<String, Object>();
                        item.put("user", entry.getxm());
                        item.put("title", entry.getkm());
                        item.put("img", entry.getdh());
                        item.put("xq", entry.getqq());
                        item.put("zfb", entry.getwx());
                        item.put("lj", entry.getlj());
                        item.put("oid", entry.getObjectId());
                        items.add(item);
                    }
                    Toast.makeText(zyj.this,"加载成功",Toast.LENGTH_SHORT).show();
                    // Each load builds a new adapter, but it wraps the same items list rather than
                    // a copy.
                    ProductAdapter adapter = new ProductAdapter(zyj.this, items);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        //实现列表的点击事件
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            //点击之后切换到另一个新的Activity
                            Intent intent = new Intent(zyj.this,
                                    xq.class);
                            // The extras use the same keys the map was filled with; the user value
                            // is not passed on.
                            intent.putExtra("title",(String) items.get(position).get("title"));
                            intent.putExtra("img",(String) items.get(position).get("img"));
                            intent.putExtra("xq",(String) items.get(position).get("xq"));
                            intent.putExtra("lj",(String) items.get(position).get("lj"));
                            intent.putExtra("zfb",(String) items.get(position).get("zfb"));
                            intent.putExtra("oid",(String) items.get(position).get("oid"));

                            startActivity(intent);
                        }
                    });
                } else {
                    // On failure only a toast is shown; whatever the list already held stays on
                    // screen.
                    Toast.makeText(zyj.this,"网络出错",Toast.LENGTH_SHORT).show();
                }
            }
        });

        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the same query as onCreate, with the same order, filter and limit, so a
                // refresh yields the same kind of result set.
                BmobQuery<bdxz> query = new BmobQuery<bdxz>();
                query.order("-createdAt");
                query.addWhereEqualTo("lb", "zss");
                query.setLimit(5000);
                query.findObjects(new FindListener<bdxz>() {
                    @Override
                    public void done(List<bdxz> object, BmobException e) {
                        if (e == null) {
                            items.clear();
                            for (bdxz entry : object) {
                                item = new HashMap<String, Object>();
                                item.put("user", entry.getxm());
                                item.put("title", entry.getkm());
                                item.put("img", entry.getdh());
                                item.put("xq", entry.getqq());
                                item.put("zfb", entry.getwx());
                                // The keys are put in a different order than in the first load,
                                // which does not affect lookups by key.
                                item.put("oid", entry.getObjectId());
                                item.put("lj", entry.getlj());
                                items.add(item);
                            }
                            Toast.makeText(zyj.this,"加载成功",Toast.LENGTH_SHORT).show();
                            ProductAdapter adapter = new ProductAdapter(zyj.this, items);
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                //实现列表的点击事件
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {
                                    //点击之后切换到另一个新的Activity
                                    Intent intent = new Intent(zyj.this,
                                            xq.class);
                                    intent.putExtra("title",(String) items.get(position).get("title"));
                                    intent.putExtra("img",(String) items.get(position).get("img"));
                                    intent.putExtra("xq",(String) items.get(position).get("xq"));
                                    intent.putExtra("lj",(String) items.get(position).get("lj"));
                                    intent.putExtra("zfb",(String) items.get(position).get("zfb"));
                                    intent.putExtra("oid",(String) items.get(position).get("oid"));
                                    // Unlike the first load's handler, this one finishes the
                                    // current activity before opening xq, so it is no longer on
                                    // the back stack.
                                    zyj.this.finish();
                                    startActivity(intent);
                                }
                            });
                        } else { Toast.makeText(zyj.this,"网络出错",Toast.LENGTH_SHORT).show(); }
                    }
                });
            }

        });

    }


    /**
     * Holds a reference to the caller's list, so getCount always reflects its current size.
     */
    class ProductAdapter extends BaseAdapter {

        TextView userView, titleView;
        Context context;
        List<HashMap<String, Object>> items;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values; the click handlers read items by position
            // themselves.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when the ListView offers one and inflates itemo only when
            // there is none.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflating with a null parent means the layout params of the row's root view are
                // not applied.
                convertView = inflater.inflate(R.layout.itemo, null);
            }

            // Both views are looked up again on every call, and the two fields are overwritten for
            // each row drawn.
            userView = (TextView) convertView.findViewById(R.id.tv1);
            titleView = (TextView) convertView.findViewById(R.id.tv2);

            // Html.fromHtml interprets any markup in the user and title strings before they are
            // shown.
            userView.setText(Html.fromHtml((String) items.get(position).get("user")));
            titleView.setText(Html.fromHtml((String) items.get(position).get("title")));

            return convertView;
        }

        /**
         * The context is kept only to get a LayoutInflater in getView.
         */
        public ProductAdapter(Context context, List<HashMap<String, Object>> items) {
            this.context = context;
            this.items = items;
        }
    }
}
