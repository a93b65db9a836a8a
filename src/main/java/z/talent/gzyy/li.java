/*
 * Lists the words marked read in the dictionary database and lets the user open one for review or
 * hear its audio. onCreate fills the list from a cursor over word rows whose yd column is "已读". A
 * row tap re-runs the same query, takes the word at the tapped position, passes it to jyshow as
 * "wor" and closes this screen. The audio button turns the word's stored blob into an MP3 file and
 * plays it with one shared MediaPlayer.
 */
package z.talent.gzyy;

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
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class li extends AppCompatActivity {
    Button audioButton, backButton, reviewButton, nextButton;
    LinearLayout wordLayout;
    TextView hintText, readCountText, readText, word, sentenceText, meaningText, phoneticText, root;
    Cursor cursor;
    AssetManager assetManager;
    SharedPreferences prefs;
    SQLiteDatabase database;
    ListView wordList;
    SharedPreferences.Editor prefsEditor;
    Typeface phoneticFont;
    List<String> words = new ArrayList<String>();
    MediaPlayer mediaPlayer = null;
    String currentWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status bar flag exists only from KitKat (API 19) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.li);
        assetManager = getAssets();
        phoneticFont = Typeface.createFromAsset(assetManager, "phonetic.ttf");
        prefs = getSharedPreferences("rs", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        word = (TextView) findViewById(R.id.word);
        meaningText = (TextView) findViewById(R.id.mean);
        phoneticText = (TextView) findViewById(R.id.yb);
        hintText = (TextView) findViewById(R.id.tvvv);
        audioButton = (Button) findViewById(R.id.au);
        hintText.setText("已记忆单词表,选择单词复习");
        wordLayout = (LinearLayout) findViewById(R.id.fll);
        // openOrCreateDatabase creates an empty file if dic3500.db is missing from that
        // external-storage folder. The query below would then fail because the word table does not
        // exist.
        database = SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/dic3500.db", null);
        cursor = database.rawQuery("SELECT * FROM word WHERE yd = ?", new String[]{"已读"});
        wordList = (ListView) findViewById(R.id.lsls1);
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop adds
        // nothing and the list stays empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // A row with a phonetic gets five spaces between word and phonetic, then the meaning
            // on a new line. For example, "apple", "[ˈæpl]" and "苹果" give "apple     [ˈæpl]\n苹果".
            // Without a phonetic, the row is just "apple\n苹果".
            if (cursor.getString(cursor.getColumnIndex("yb")) != null) {
                words.add(cursor.getString(cursor.getColumnIndex("dc")) + "     " + cursor.getString(cursor.getColumnIndex("yb")) + "\n" + cursor.getString(cursor.getColumnIndex("ys")));
            } else {
                words.add(cursor.getString(cursor.getColumnIndex("dc")) + "\n" + cursor.getString(cursor.getColumnIndex("ys")));
            }
            cursor.moveToNext();
        }
        // ArrayAdapter with only a layout id needs R.layout.item's root to be a TextView.
        wordList.setAdapter(new ArrayAdapter<String>(this, R.layout.item, words) {
        });
        wordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A fresh cursor starts before the first row (position -1), so move(position + 1)
                // lands on the tapped row. For example, the third row (position 2) gives move(3),
                // reaching index 2. This works only while the query returns rows in the same order
                // as when the list was built.
                Cursor cb = database.rawQuery("SELECT * FROM word WHERE yd = ?", new String[]{"已读"});
                cb.move(position + 1);
                currentWord = (cb.getString(cb.getColumnIndex("dc")));
                cb.close();
                Bundle bb = new Bundle();
                bb.putString("wor", currentWord);
                Intent intent = new Intent(li.this, jyshow.class);
                intent.putExtras(bb);
                startActivity(intent);
                // Closing this activity means Back from jyshow does not return to this list.
                finish();
            }
        });
        // Plays the "au" blob of currentWord as an MP3. The blob is written once to the app files
        // dir as <word>.mp3, e.g. apple.mp3, and later taps play that file directly. Any failure,
        // as with no word chosen yet, shows the no-audio message.
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String sg = "SELECT * FROM word WHERE dc= ?";
                    Cursor cs = database.rawQuery(sg, new String[]{currentWord});
                    cs.moveToFirst();
                    byte[] bh = cs.getBlob(cs.getColumnIndex("au"));
                    File file = new File(getFilesDir() + "/" + currentWord + ".mp3");
                    // Releases the previous player first, so earlier playback stops and only one
                    // player holds resources.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    // The file check means the blob is written only on the first tap for that
                    // word.
                    if (!file.exists()) {
                        FileOutputStream fos = new FileOutputStream(getFilesDir() + "/" + currentWord + ".mp3");
                        fos.write(bh, 0, bh.length);
                        fos.close();
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } else {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    }
                } catch (Exception ec) {
                    Toast.makeText(li.this, "对不起，本单词没有读音", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
