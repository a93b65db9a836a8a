/*
 * Lists every word whose sc column equals 是 in dic3500.db on external storage. Each entry reads
 * "word     phonetic\nmeaning", or "word\nmeaning" when the phonetic is null. A swipe removes the
 * entry from the adapter and sets the row's sc to NULL. A tap opens scshow for that word. Both
 * handlers turn a list position back into a row by re-running the listing query, so the list order
 * and the query order must stay the same. The audio button plays the au blob of the last swiped or
 * tapped word, cached as an mp3 in the app's files directory. The list is built only once, in
 * onCreate.
 */
package z.talent.gzyy;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class scbook extends AppCompatActivity {
    TextView wordView;
    TextView meaningView;
    TextView phoneticView;
    TextView sentenceView;
    TextView rootView;
    Button audioButton;
    TextView hintView;
    SQLiteDatabase database;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Holds the MediaPlayer from the latest audio tap. It is released before the next one is
     * built, and again in onDestroy.
     */
    MediaPlayer player = null;
    LinearLayout wordLayout;
    Button secondaryButton;
    Button tertiaryButton;
    Button extraButton;
    TextView extraTextView;
    Typeface phoneticFont;
    /**
     * Used only to build the list in onCreate, and closed as soon as the list is filled.
     */
    Cursor wordCursor;
    /**
     * Word of the last swiped or tapped row, taken from its dc column. The audio button looks up
     * its blob and names its cache file by it, and it stays null until one of those handlers runs.
     */
    String currentWord;
    TextView extraView;
    AssetManager assets;
    ArrayAdapter<String> adapter = null;
    ListView wordList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.li);
        assets = getAssets();
        phoneticFont = Typeface.createFromAsset(assets, "phonetic.ttf");
        prefs = getSharedPreferences("rs", MODE_PRIVATE);
        editor = prefs.edit();
        wordView = (TextView) findViewById(R.id.word);
        meaningView = (TextView) findViewById(R.id.mean);
        phoneticView = (TextView) findViewById(R.id.yb);
        audioButton = (Button) findViewById(R.id.au);
        hintView = (TextView) findViewById(R.id.tvvv);
        hintView.setText("顽固词汇，滑动删除");
        wordLayout = (LinearLayout) findViewById(R.id.fll);

        // This is the same file path that searchword opens, so both screens read and write the one
        // word table.
        database = SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/dic3500.db", null);

        // Only rows flagged 是 in sc are listed. The swipe and tap handlers repeat this exact query
        // to map a list position to a row.
        wordCursor = database.rawQuery("SELECT * FROM word WHERE sc = ?", new String[]{"是"});
        String[] ss = new String[4];
        ss[0] = " /; /";
        ss[1] = " /; the";
        ss[2] = " the; /";
        ss[3] = " the; a";
        wordList = (ListView) findViewById(R.id.lsls1);
        SwipeDismissListViewTouchListener swipeListener = new SwipeDismissListViewTouchListener(wordList, new SwipeDismissListViewTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(int position) {
                // Every row may be swiped away.
                return true;
            }

            @Override
            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                // Positions arrive highest first, so removing one item does not shift the
                // positions still waiting. Each pass re-queries after the previous update, so rows
                // already cleared have left the result. For example, dismissing 5 and then 2: once
                // row 5 is cleared, row 2 is still at index 2 in both the list and the fresh
                // query.
                for (int position : reverseSortedPositions) {
                    adapter.remove(adapter.getItem(position));
                    // A fresh cursor starts before the first row. move(position + 1) therefore lands on
                    // row position, for example position 0 moves by 1 to the first row.
                    Cursor cb = database.rawQuery("SELECT * FROM word WHERE sc = ?", new String[]{"是"});
                    cb.move(position + 1);

                    // dc identifies the row for the update below, which clears sc on every row
                    // with this word.
                    currentWord = cb.getString(cb.getColumnIndex("dc"));
                    ContentValues cv = new ContentValues();
                    // NULL no longer matches sc = '是', so the word drops out of this screen's query,
                    // and the collect buttons (which test sc for null) can add it again.
                    cv.putNull("sc");
                    database.update("word", cv, "dc=?", new String[]{currentWord});
                    cb.close();
                }
                adapter.notifyDataSetChanged();
            }
        });

        List<String> items = new ArrayList<>();
        wordCursor.moveToFirst();
        while (!wordCursor.isAfterLast()) {
            // Rows with a null yb get no phonetic part, so the entry is just the word and its
            // meaning on two lines.
            if (wordCursor.getString(wordCursor.getColumnIndex("yb")) != null) {
                items.add(wordCursor.getString(wordCursor.getColumnIndex("dc")) + "     "
                        + wordCursor.getString(wordCursor.getColumnIndex("yb")) + "\n"
                        + wordCursor.getString(wordCursor.getColumnIndex("ys")));
            } else {
                items.add(wordCursor.getString(wordCursor.getColumnIndex("dc")) + "\n"
                        + wordCursor.getString(wordCursor.getColumnIndex("ys")));
            }
            wordCursor.moveToNext();
        }
        wordCursor.close();
        // An anonymous ArrayAdapter with no overrides, backed by items. adapter.remove in
        // onDismiss edits that list.
        adapter = new ArrayAdapter<String>(this, R.layout.item, items) {
        };
        wordList.setAdapter(adapter);
        wordList.setOnTouchListener(swipeListener);
        wordList.setOnScrollListener(swipeListener.makeScrollListener());
        wordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This works only while list positions match the row order of a fresh query. Rows
                // cleared by earlier swipes have left both.
                Cursor cb = database.rawQuery("SELECT * FROM word WHERE sc = ?", new String[]{"是"});
                cb.move(position + 1);
                currentWord = cb.getString(cb.getColumnIndex("dc"));
                cb.close();
                Bundle bb = new Bundle();
                // scshow receives the chosen word under the key wor.
                bb.putString("wor", currentWord);
                Intent intent = new Intent(scbook.this, scshow.class);
                intent.putExtras(bb);
                startActivity(intent);
            }
        });
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String sql = "SELECT * FROM word WHERE dc= ?";
                    Cursor audioCursor = database.rawQuery(sql, new String[]{currentWord});
                    audioCursor.moveToFirst();
                    byte[] audioBlob = audioCursor.getBlob(audioCursor.getColumnIndex("au"));
                    audioCursor.close();
                    // The cache file is named after the word plus .mp3, so each blob is written
                    // once and later taps play the stored file.
                    File file = new File(getFilesDir() + "/" + currentWord + ".mp3");
                    // The previous tap's player is released before a new one is built.
                    if (player != null) player.release();
                    // Both branches build and start the player the same way. Only a missing file
                    // first gets the blob written out.
                    if (!file.exists()) {
                        FileOutputStream fos = new FileOutputStream(getFilesDir() + "/" + currentWord + ".mp3");
                        fos.write(audioBlob, 0, audioBlob.length);
                        fos.close();
                        player = new MediaPlayer();
                        player.reset();
                        player.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                        player.prepare();
                        player.start();
                    } else {
                        player = new MediaPlayer();
                        player.reset();
                        player.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                        player.prepare();
                        player.start();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player from the last tap when the screen is destroyed.
        if (player != null) player.release();
    }
}
