/*
 * Looks up the text typed into an input field with a web translation service and shows the reply
 * as formatted text. Clicking the button shows a waiting notice and starts a background thread.
 * That thread builds the request URL from a stored preference plus the URL-encoded input, reads
 * the whole reply and parses it as JSON. It writes its result or error text into the shared mess
 * field, then posts a message whose what code tells resultHandler how to display it. mess must be
 * set before the message is sent, because the handler only reads it.
 */
package z.talent.gzyy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class online extends AppCompatActivity {
    EditText fyet;
    TextView shows;
    Button right;
    int statusCode = 0;
    /**
     * Text the worker thread hands to resultHandler: the assembled HTML for code 1, or the
     * exception description for code 3.
     */
    String mess;
    String pendingText;
    /**
     * Created as a field during activity construction, so it is bound to the looper of the thread
     * that built the activity and updates the views there. Code 1 renders mess as HTML, 0 means
     * the service answered with a nonzero errorCode, and 3 means an exception was caught; other
     * codes change nothing.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    shows.setText(Html.fromHtml(mess));
                    break;
                case 0:
                    shows.setText("加载出错");
                    break;
                case 3:
                    shows.setText("加载出错，错误信息如下:\n" + mess);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fanyi);
        setc.setColor(online.this, getResources().getColor(android.R.color.holo_blue_light));//自定义方法，效果为将状态栏染色成自定义颜色
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fyet = (EditText) findViewById(R.id.fyed);
        right = (Button) findViewById(R.id.right);
        shows = (TextView) findViewById(R.id.shows);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set at once on the UI thread so the waiting text stays visible until the handler
                // replaces it.
                shows.setText("查询中，请稍等......");
                new Thread(new Runnable() {
                    // These fields belong to the Runnable created for each click, so every query
                    // starts with the phonetic and array fields null.
                    ByteArrayOutputStream outStream;
                    String errorCode;
                    String query;
                    String phonetic = null;
                    String uk_phonetic = null;
                    String us_phonetic = null;

                    String translationStr;
                    String phoneticStr;
                    String explainStr;
                    JSONArray explains = null;
                    JSONArray translation = null;

                    @Override
                    public void run() {
                        try {

                            // The base URL comes from the "rs" preferences key "fyurl" or a
                            // built-in default, and the input is appended after UTF-8 URL
                            // encoding, so the base must end with the query parameter's "=" for
                            // the text to be sent.
                            URL url = new URL(getSharedPreferences("rs", MODE_PRIVATE).getString("fyurl", "http://fanyi.youdao.com/openapi.do?keyfrom=YOUR_KEYFROM&key=YOUR_API_KEY&type=data&doctype=json&version=1.1&q=") + URLEncoder.encode(fyet.getText().toString(), "UTF-8"));
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            InputStream inputStream = connection.getInputStream();
                            outStream = new ByteArrayOutputStream();
                            int len = 0;
                            //定义数据缓冲区
                            byte[] buffer = new byte[1024];
                            // Copies the stream in 1024-byte chunks until read returns -1, so the
                            // whole reply is buffered before parsing.
                            while ((len = inputStream.read(buffer)) != -1) {
                                outStream.write(buffer, 0, len);
                            }
                            inputStream.close();
                            // The bytes are decoded with the platform default charset; a malformed
                            // reply or a missing errorCode throws and ends in the catch with code
                            // 3.
                            JSONObject replyJson = new JSONObject(new String(outStream.toByteArray()));
                            errorCode = replyJson.getString("errorCode");
                            // Only errorCode "0" counts as success; any other value shows the
                            // generic error with no detail.
                            if (errorCode.equals("0")) {
                                query = replyJson.getString("query");
                                // Each optional section is checked with has first, since
                                // getJSONArray and getJSONObject throw on a missing key and would
                                // turn a partial reply into an error.
                                if (replyJson.has("translation"))
                                    translation = replyJson.getJSONArray("translation");
                                else
                                    translation = null;
                                JSONObject basic;
                                if (replyJson.has("basic"))
                                    basic = replyJson.getJSONObject("basic");
                                else
                                    basic = null;
                                JSONArray web;
                                if (replyJson.has("web"))
                                    web = replyJson.getJSONArray("web");
                                else
                                    web = null;
                                // When basic is absent, the phonetic fields and explains keep
                                // their initial null values.
                                if (basic != null) {
                                    if (basic.has("phonetic"))
                                        phonetic = basic.getString("phonetic");
                                    else
                                        phonetic = null;
                                    if (basic.has("uk-phonetic"))
                                        uk_phonetic = basic.getString("uk-phonetic");
                                    else
                                        uk_phonetic = null;
                                    if (basic.has("us-phonetic"))
                                        us_phonetic = basic.getString("us-phonetic");
                                    else
                                        us_phonetic = null;
                                    if (basic.has("explains"))
                                        explains = basic.getJSONArray("explains");
                                    else
                                        explains = null;
                                }
                                // Entries are numbered from 1: translations "a" and "b" give the
                                // heading followed by "&nbsp;【1】a<br>&nbsp;【2】b<br>".
                                translationStr = "";
                                if (translation != null) {
                                    translationStr += "<br><font size=\"5\" face=\"arial\" color=\"black\">翻译：</font><br>";
                                    for (int i = 0; i < translation.length(); i++) {
                                        translationStr += "&nbsp;【" + (i + 1) + "】" + translation.getString(i) + "<br>";
                                    }
                                }
                                // Each pronunciation line is added only when present, in the order
                                // general, British, American; with none the string stays empty.
                                phoneticStr = "";
                                if (phonetic != null)
                                    phoneticStr += "<br><font size=\"5\" face=\"arial\" color=\"black\">发音：</font>" + phonetic;
                                if (uk_phonetic != null)
                                    phoneticStr += "<br><font size=\"5\" face=\"arial\" color=\"black\">英式发音：</font>" + uk_phonetic;
                                if (us_phonetic != null)
                                    phoneticStr += "<br><font size=\"5\" face=\"arial\" color=\"black\">美式发音：</font>" + us_phonetic;
                                explainStr = "";
                                // Same numbered layout as the translations, headed by an extra
                                // blank line.
                                if (explains != null) {
                                    explainStr += "<br><br><font  color=\"black\">释义：</font><br>";
                                    for (int i = 0; i < explains.length(); i++) {
                                        explainStr += "&nbsp;【" + (i + 1) + "】" + explains.getString(i) + "<br>";
                                    }
                                }
                                // If the reply had none of the three sections, mess is empty and
                                // code 1 clears the view.
                                mess = translationStr + phoneticStr + explainStr;
                                android.os.Message ms = new android.os.Message();
                                ms.what = 1;
                                resultHandler.sendMessage(ms);
                            }

                            else {

                                    android.os.Message ms = new android.os.Message();
                                    ms.what = 0;
                                    resultHandler.sendMessage(ms);

                            }
                        }
                        catch (Exception e) {

                                // Covers network, encoding and JSON failures alike; the exception
                                // text is shown after the error heading.
                                mess = e.toString();
                                android.os.Message ms = new android.os.Message();
                                ms.what = 3;
                                resultHandler.sendMessage(ms);

                        }

                    }
                }).start();
            }});
    }

}
