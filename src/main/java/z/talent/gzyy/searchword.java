/*
 * Drives a word search screen over the same dic3500.db word table. An AutoCompleteTextView asks
 * SuggestionAdapter for rows: by English prefix of dc, or by Chinese substring of ys, depending on
 * the nz preference that the direction button flips. Picking a suggestion puts the row's dc into
 * the input. The pick handler then looks that word up exactly, fills and shows the result views,
 * clears the input and flags the row in cxjl. The audio button plays the chosen word from a
 * bundled asset, or else from the row's au blob cached on external storage. Other buttons open
 * online and cxjlac.
 */
package z.talent.gzyy;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.json.JSONArray;
import org.json.JSONObject;

public class searchword extends AppCompatActivity {
    AutoCompleteTextView searchInput;
    TextView wordView;
    TextView meaningView;
    TextView rootView;
    TextView sentenceView;
    TextView phoneticView;
    TextView apiView;
    Typeface typeface;
    AssetManager assets;
    Button directionButton;
    Button audioButton;
    Button historyButton;
    Button historyClearButton;
    Button clearButton;

    SQLiteDatabase database;

    /**
     * Only one player exists at a time. Each audio tap releases the previous one before building a
     * new one.
     */
    MediaPlayer mediaPlayer = null;
    String strroo;
    /**
     * Replaced by the picked row's dc in onItemClick. The audio button queries and names its files
     * by this value.
     */
    String currentWord = "没有";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    ScrollView scrollView;
    Handler logHandler = new Handler() {

        @Override
        public void close() {

        }

        @Override
        public void flush() {

        }

        @Override
        public void publish(LogRecord record) {

        }

        public void handleMessage(Message msg) {

        }
    };
    int mess = 0;
    String pendingText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.serch);
        setc.setColor(this, this.getResources().getColor(android.R.color.holo_blue_light));
        assets = getAssets();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        searchInput = (AutoCompleteTextView) findViewById(R.id.atv);
        // Suggestions start after one typed character. An empty constraint makes the adapter
        // return a null cursor.
        searchInput.setThreshold(1);

        wordView = (TextView) findViewById(R.id.word);
        meaningView = (TextView) findViewById(R.id.mean);
        rootView = (TextView) findViewById(R.id.root);
        sentenceView = (TextView) findViewById(R.id.sen);
        phoneticView = (TextView) findViewById(R.id.yb);
        apiView = (TextView) findViewById(R.id.api);
        assets = getAssets();
        typeface = Typeface.createFromAsset(assets, "phonetic.ttf");


        directionButton = (Button) findViewById(R.id.yzz);
        audioButton = (Button) findViewById(R.id.au);
        historyButton = (Button) findViewById(R.id.cxjl);
        database = SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/dic3500.db", null);
        prefs = getSharedPreferences("rs", MODE_PRIVATE);
        editor = prefs.edit();
        // The result views stay hidden until the first pick makes them visible.
        wordView.setVisibility(View.GONE);
        phoneticView.setVisibility(View.GONE);
        meaningView.setVisibility(View.GONE);
        rootView.setVisibility(View.GONE);
        sentenceView.setVisibility(View.GONE);

        apiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(searchword.this, online.class));
            }
        });

        // nz holds the search direction: 是 for English to Chinese (the default) and 否 for Chinese
        // to English. Any other stored value leaves the button with its layout text.
        switch (prefs.getString("nz", "是")) {
            case "是":
                directionButton.setText("英文->中文");
                break;
            case "否":
                directionButton.setText("中文->英文");
                break;
        }
        directionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's own label is the state, flipped together with nz. commit writes the
                // value at once, so the next suggestion query and bindView read the new direction.
                switch (directionButton.getText().toString()) {
                    case "英文->中文":
                        editor.putString("nz", "否");
                        editor.commit();
                        directionButton.setText("中文->英文");
                        break;
                    case "中文->英文":
                        editor.putString("nz", "是");
                        editor.commit();
                        directionButton.setText("英文->中文");
                        break;
                }
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(searchword.this, cxjlac.class));
            }
        });

        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The blob is read before the try block so the fallback branch can still use it
                // after the asset lookup fails. Before any pick the placeholder matches no row.
                String sg = "SELECT * FROM word WHERE dc= ?";
                Cursor cs = database.rawQuery(sg, new String[]{currentWord});
                if (!cs.moveToFirst()) {
                    cs.close();
                    Toast.makeText(searchword.this, "对不起，本单词没有读音", Toast.LENGTH_SHORT).show();
                    return;
                }
                // If this blob is null, bh.length in the fallback throws. That lands in the inner
                // catch and shows the same toast.
                byte[] bh = cs.getBlob(cs.getColumnIndex("au"));
                cs.close();
                try {
                    if (mediaPlayer != null) {mediaPlayer.release();}
                    AssetFileDescriptor fd;
                    // The first choice is an mp3 bundled under audio/ in the APK's assets. openFd
                    // throws when that entry is absent, and control passes to the fallback.
                    fd = assets.openFd("audio/" + currentWord + ".mp3");
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (Exception e) {
                    // No bundled asset: write the stored audio blob to external storage and play it from there
                    File f = new File(Environment.getExternalStorageDirectory() + "/高中英语单词/audio/" + currentWord);
                    try {
                        if (!f.exists()) {
                            FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/高中英语单词/audio/" + currentWord);
                            fos.write(bh, 0, bh.length);
                            fos.close();
                        }
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + "/高中英语单词/audio/" + currentWord);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (Exception es) {
                        Toast.makeText(searchword.this, "对不起，本单词没有读音", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The indexes 0, 1 and 2 point into the projection dc, ys, yb used in
        // runQueryOnBackgroundThread. The starting cursor is null, so nothing shows until the
        // first filter runs.
        SuggestionAdapter suggestionAdapter = new SuggestionAdapter(this, null, 0, 1, 2);
        searchInput.setAdapter(suggestionAdapter);
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The connection is closed and reopened on the same path. From here on the field
                // holds the new connection, which later suggestion queries and the audio button
                // use.
                database.close();
                database = SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/dic3500.db", null);
                String sg = "SELECT * FROM word WHERE dc= ?";
                // The input now holds the dc value that convertToString put there, so this is an
                // exact lookup of the picked word.
                Cursor cs = database.rawQuery(sg, new String[]{searchInput.getText().toString()});
                cs.moveToFirst();
                wordView.setVisibility(View.VISIBLE);
                phoneticView.setVisibility(View.VISIBLE);
                meaningView.setVisibility(View.VISIBLE);
                rootView.setVisibility(View.VISIBLE);
                sentenceView.setVisibility(View.VISIBLE);
                currentWord = cs.getString(cs.getColumnIndex("dc"));

                // Columns are read by position in the table's own order: 1 as the word, 2 as the
                // phonetic in the phonetic font, 3 as meanings, 4 as HTML in the root view and 5
                // as an HTML example sentence. A null in column 2, 4 or 5 empties its view.
                if (cs.getString(2) != null) {
                    phoneticView.setTypeface(typeface);
                    phoneticView.setText(cs.getString(2));
                } else {
                    phoneticView.setText("");
                }
                wordView.setText(cs.getString(1));
                String meaningLines = "";
                String meanings = cs.getString(3);
                // Each meaning goes on its own line with all spaces removed. For example, "n. 苹果;
                // v. 吃" splits into "n. 苹果" and " v. 吃" and becomes "n.苹果\nv.吃\n".
                String[] parts = meanings.split(";");
                // split returns the original string when there is no ASCII semicolon; then try the full-width one
                if (parts[0] == meanings) {
                    String[] fullWidthParts = meanings.split("；");
                    for (String part : fullWidthParts) {
                        String withoutSpaces;
                        withoutSpaces = part.replace(" ", "").replace("  ", "").replace("   ", "");
                        meaningLines += withoutSpaces + "\n";
                    }
                } else {
                    for (String part : parts) {
                        String withoutSpaces;
                        withoutSpaces = part.replace(" ", "").replace("  ", "").replace("   ", "");
                        meaningLines += withoutSpaces + "\n";
                    }
                }
                meaningView.setText(meaningLines);
                if (cs.getString(4) != null) {
                    rootView.setText(Html.fromHtml(cs.getString(4)));
                } else {
                    rootView.setText("");
                }
                if (cs.getString(5) != null) {
                    sentenceView.setText(Html.fromHtml("例句:" + cs.getString(5)));
                } else {
                    sentenceView.setText("");
                }

                // Clearing the input runs the filter with an empty constraint, which yields a null
                // cursor and so no suggestions.
                searchInput.setText("");
                cs.close();
                ContentValues cv = new ContentValues();
                // Marks the looked-up word with yes in its cxjl column; every row sharing this dc
                // gets the mark.
                cv.put("cxjl", "yes");
                database.update("word", cv, "dc=?", new String[]{currentWord});
            }
        });

    }


    /**
     * Reads the whole response body of a GET to urlPath in 1024-byte chunks and decodes it with
     * the platform default charset. Any network or I/O error is thrown to the caller.
     */
    public String readParse(String urlPath) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        URL url = new URL(urlPath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        InputStream inStream = conn.getInputStream();
        while ((len = inStream.read(data)) != -1) {
            outStream.write(data, 0, len);
        }
        inStream.close();
        return new String(outStream.toByteArray());
    }

    /**
     * On a new thread, fetches the body at the given URL, parses it as a JSON array and takes its
     * first object. Its translation, phonetic, explains and web values are joined with no
     * separators into rootView. Any failure, such as a body that is not an array or a missing key,
     * which getString throws on, is swallowed.
     */
    private void Analysis(final String jsonStr) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    byte[] data = new byte[1024];
                    int len = 0;
                    URL url = new URL(jsonStr);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    InputStream inStream = conn.getInputStream();
                    while ((len = inStream.read(data)) != -1) {
                        outStream.write(data, 0, len);
                    }
                    inStream.close();
                    JSONArray  ja= new JSONArray(new String(outStream.toByteArray()));
                    JSONObject jsonObject = ja.getJSONObject(0);
                    rootView.setText(jsonObject.getString("translation")+jsonObject.getString("phonetic")+jsonObject.getString("explains")+jsonObject.getString("web"));

                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * runQueryOnBackgroundThread supplies the cursor for each typed constraint, bindView draws
     * each suggestion row, and convertToString sets the text a picked row puts into the input.
     */
    class SuggestionAdapter extends CursorAdapter {
        int primaryColumn;
        int secondaryColumn;
        int idColumn;

        public SuggestionAdapter(Context context, Cursor c, int col1, int col2, int col3) {
            super(context, c);
            primaryColumn = col1;
            secondaryColumn = col2;
            idColumn = col3;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            return LayoutInflater.from(context).inflate(R.layout.itemav, viewGroup, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The display order follows nz: word over meaning for English search, meaning over
            // word for Chinese search. Any other nz value leaves the view's old text.
            switch (prefs.getString("nz", "是")) {
                case "是":
                    ((TextView) view).setText(cursor.getString(primaryColumn) + "\n" + cursor.getString(secondaryColumn));
                    break;
                case "否":
                    ((TextView) view).setText(cursor.getString(secondaryColumn) + "\n" + cursor.getString(primaryColumn));
            }
        }

        @Override
        public CharSequence convertToString(Cursor cursor) {
            // Always returns the dc column, whatever the direction. A picked Chinese-meaning
            // suggestion therefore still fills the input with the English word that onItemClick
            // looks up.
            return cursor.getString(primaryColumn);
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence c) {
            Cursor cursor = null;
            if (c.toString().length() > 0) {
                // The limit clause is appended to the where text, so each query returns at most
                // 100 rows. _id is in the projection because CursorAdapter requires that column.
                String selection = "dc like ?" + " limit 100";
                String selection1 = "ys like ?" + " limit 100";
                System.out.println(selection);
                // English mode matches words that start with the input: typing ap gives ap% and
                // finds apple. Chinese mode matches meanings that contain it anywhere, for example
                // %果%.
                if (prefs.getString("nz", "是").equals("是")) {
                    cursor = database.query("word", new String[]{"dc", "ys", "yb", "_id"}, selection, new String[]{c.toString() + "%"}, null, null, null);
                } else {
                    cursor = database.query("word", new String[]{"dc", "ys", "yb", "_id"}, selection1, new String[]{"%" + c.toString() + "%"}, null, null, null);
                }
            }
            return cursor;
        }
    }
}
