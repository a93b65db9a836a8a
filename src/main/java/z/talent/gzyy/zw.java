/*
 * Loads a paged list of articles from a web page and shows them in a RecyclerView. The first page
 * loads in onCreate; "main" reloads page 1, and "next" advances page and loads that page. Each
 * load runs jsoup on a new background thread. The URL is the base from preference "zwurl" in "rs",
 * or a built-in default, with the page number appended. Each li inside the first element of class
 * content-list is read into linkList and summaryList. The thread then posts a Message to handler:
 * what 2 on success, what 1 with the exception text on failure. handler runs on the main thread,
 * where it dismisses the progress dialog and, on success, installs a new Recycleradtl over the
 * current lists.
 */
package z.talent.gzyy;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

/*
  分页抓取网页文章列表并显示
 */

public class zw extends AppCompatActivity {

    List<String> titleList = new ArrayList<>();
    /**
     * One HTML string per li: the link text in bold, the p text in italics, then the span text.
     */
    List<String> summaryList = new ArrayList<>();
    /**
     * href of each li's link, index-aligned with summaryList for the adapter.
     */
    List<String> linkList = new ArrayList<>();
    Button main, next;
    /**
     * Number of the last page requested. It is read and changed by the background threads of the
     * buttons.
     */
    int page = 1;
    /**
     * Replaced on each load; handler dismisses whichever dialog is current when its message
     * arrives.
     */
    ProgressDialog progressDialog;

    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zw);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle);
        main = (Button) findViewById(R.id.main);
        next = (Button) findViewById(R.id.next);
        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog = new ProgressDialog(zw.this);
                progressDialog.setMessage("加载中");
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Resetting to 1 makes the next "next" tap ask for page 2.
                            page = 1;
                            // New lists: the shown adapter keeps the ones it was built over.
                            linkList = new ArrayList<>();
                            summaryList = new ArrayList<>();
                            // The page number is appended to the base as text. A base ending in
                            // "?page=" gives "...?page=1".
                            URL url = new URL(getSharedPreferences("rs", MODE_PRIVATE).getString("zwurl", "http://www.essays.example/gz/?page=") + 1);
                            // Waits at most 5000 ms. A timeout or HTTP error throws and goes to
                            // the catch, which reports what 1.
                            org.jsoup.nodes.Document doc = Jsoup.parse(url, 5000);
                            // Only the first matching element is read. When there is none, get(0)
                            // throws and the load reports an error.
                            Elements element = doc.body().getElementsByClass("content-list");
                            //返回标题和内容区域条目
                            Elements elements = element.get(0).getElementsByTag("li");
                            for (int i = 0; i < elements.size(); i++) {
                                // attr returns the href of the first a tag that has one, or an
                                // empty string, so linkList stays the same length as summaryList.
                                linkList.add(elements.get(i).getElementsByTag("a").attr("href"));
                                summaryList.add("<b><font color='#423' size='15'>" + elements.get(i).getElementsByTag("a").text() + "</font></b><br/>" + "<br/><i><font color='#f45' size='2'>" + elements.get(i).getElementsByTag("p").text() + "</font></i><br/>" + elements.get(i).getElementsByTag("span").text());
                            }
                            Message message = new Message();
                            message.what = 2;
                            Bundle bundle = new Bundle();
                            // The raw content-list HTML is attached, though the success branch of
                            // handler reads only the lists.
                            bundle.putString("ni", element.toString());
                            message.setData(bundle);
                            handler.sendMessage(message);

                        } catch (Exception e) {
                            Message message = new Message();
                            // The failure path carries the exception text under the same "ni" key.
                            message.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putString("ni", e.toString());
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }


                    }
                }).start();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog = new ProgressDialog(zw.this);
                progressDialog.setMessage("加载中");
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            linkList = new ArrayList<>();
                            summaryList = new ArrayList<>();
                            // page advances before the fetch and is not rolled back if it fails.
                            // From page 1, a failed tap leaves page at 2, so the next tap asks for
                            // 3.
                            page++;
                            URL url = new URL(getSharedPreferences("rs", MODE_PRIVATE).getString("zwurl", "http://www.essays.example/gz/?page=") + page);
                            org.jsoup.nodes.Document doc = Jsoup.parse(url, 5000);
                            Elements element = doc.body().getElementsByClass("content-list");
                            //返回标题和内容区域条目
                            Elements elements = element.get(0).getElementsByTag("li");
                            for (int i = 0; i < elements.size(); i++) {
                                linkList.add(elements.get(i).getElementsByTag("a").attr("href"));
                                // Same entry format as the main button's, except the summary line
                                // uses font size 5.
                                summaryList.add("<b><font color='#423' size='15'>" + elements.get(i).getElementsByTag("a").text() + "</font></b><br/>" + "<br/><i><font color='#f45' size='5'>" + elements.get(i).getElementsByTag("p").text() + "</font></i><br/>" + elements.get(i).getElementsByTag("span").text());
                            }
                            Message message = new Message();
                            message.what = 2;
                            Bundle bundle = new Bundle();
                            bundle.putString("ni", element.toString());
                            message.setData(bundle);
                            handler.sendMessage(message);

                        } catch (Exception e) {
                            Message message = new Message();
                            message.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putString("ni", e.toString());
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }
                }).start();
            }
        });
        // The first load runs straight from onCreate. It appends to the lists created with the
        // fields, which are empty here, and page stays 1.
        progressDialog = new ProgressDialog(zw.this);
        progressDialog.setMessage("加载中");
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    URL url = new URL(getSharedPreferences("rs", MODE_PRIVATE).getString("zwurl", "http://www.essays.example/gz/?page=") + 1);
                    org.jsoup.nodes.Document doc = Jsoup.parse(url, 5000);
                    Elements element = doc.body().getElementsByClass("content-list");
                    //返回标题和内容区域条目
                    Elements elements = element.get(0).getElementsByTag("li");
                    for (int i = 0; i < elements.size(); i++) {
                        linkList.add(elements.get(i).getElementsByTag("a").attr("href"));
                        summaryList.add("<b><font color='#423' size='15'>" + elements.get(i).getElementsByTag("a").text() + "</font></b><br/>" + "<br/><i><font color='#f45' size='5'>" + elements.get(i).getElementsByTag("p").text() + "</i></font><br/>" + elements.get(i).getElementsByTag("span").text());
                    }
                    Message message = new Message();
                    message.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putString("ni", element.toString());
                    message.setData(bundle);
                    handler.sendMessage(message);

                } catch (Exception e) {
                    Message message = new Message();
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("ni", e.toString());
                    message.setData(bundle);
                    handler.sendMessage(message);
                }


            }
        }).start();


    }


    /**
     * Created while the activity is constructed on the main thread, so the Handler posts to the
     * main looper, where touching views is allowed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The toast shows the Bundle's own string form rather than the "ni" text
                    // alone.
                    Toast.makeText(zw.this, "" + msg.getData().toString(), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    break;
                case 2:
                    // A new layout manager is set on each successful load, together with the new
                    // adapter.
                    LinearLayoutManager lm = new LinearLayoutManager(zw.this);
                    mRecyclerView.setLayoutManager(lm);
                    // A new adapter is built over the lists of this load on every successful load.
                    mRecyclerView.setAdapter(new Recycleradtl(zw.this, summaryList, linkList));
                    progressDialog.dismiss();
                    break;
            }
        }
    };
}
