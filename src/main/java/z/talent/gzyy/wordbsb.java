/*
 * Lists the words of one unit from a second SQLite file, chosen by the "unit" intent extra, and
 * plays a word's MP3 from assets when its row is tapped. The rows are read once in onCreate and
 * the database is closed at once. Two parallel lists keep the displayed text and the audio key
 * aligned by position.
 */
package z.talent.gzyy;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class wordbsb extends AppCompatActivity {
    ListView wordListView1, wordListView2, wordListView3, wordListView4, wordListView5,
            wordListView6, wordListView7, wordListView8, wordListView9, wordListView10,
            wordListView11;
    List<String> wordLabels = new ArrayList<>(), wordKeys = new ArrayList<>();
    AssetManager assetManager;
    MediaPlayer unitPlayer = null,backgroundPlayer,wordPlayer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bslv);
        setc.setColor(this,getResources().getColor(android.R.color.holo_blue_light));
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("点击单词有读音");
        assetManager = getAssets();

        wordListView1 = (ListView) findViewById(R.id.lsls1);

        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/" + "bsbook.db", null);


        // Binds the "unit" extra and selects every row of word whose dy equals it.
        Cursor cursor = database.rawQuery("select * from word where dy=?",
                new String[]{getIntent().getStringExtra("unit")});
        wordLabels.clear();
        wordKeys.clear();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Each item shows dc and yb on one line and ys on the next, as plain text with a
            // newline.
            wordLabels.add(cursor.getString(cursor.getColumnIndex("dc")) + "   " + cursor.getString(cursor.getColumnIndex("yb")) + "\n" + cursor.getString(cursor.getColumnIndex("ys")));

            // Keeps the bare dc value at the same index, so a tapped position opens
            // audio/<dc>.mp3.
            wordKeys.add(cursor.getString(cursor.getColumnIndex("dc")));
            cursor.moveToNext();
        }
        cursor.close();
        // The database can close here because the lists already hold everything the screen needs.
        database.close();


        wordListView1.setAdapter(new ArrayAdapter(
                this,
                R.layout.item,
                wordLabels
        ));
        wordListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {

                    // The previous clip is released before a new one starts, so a new tap cuts off
                    // the word that is playing.
                    if (wordPlayer != null) {
                        wordPlayer.release();
                    }
                    AssetFileDescriptor fileDescriptor2 = assetManager.openFd("audio/" + wordKeys.get(position) + ".mp3");
                    wordPlayer = new MediaPlayer();
                    wordPlayer.setDataSource(fileDescriptor2.getFileDescriptor(),
                            fileDescriptor2.getStartOffset(), fileDescriptor2.getLength());
                    fileDescriptor2.close();
                    wordPlayer.prepare();
                    wordPlayer.start();
                } catch (Exception e) {
                    // Any failure, including a word that has no asset file, shows the exception
                    // text.
                    Toast.makeText(wordbsb.this, "这单词真没读音" + e.toString(), 500).show();
                }


            }
        });
    }
    @Override
    protected void onDestroy() {
        // Each player is released and set to null only if it exists.
        if (wordPlayer != null) {
            wordPlayer.release();
            wordPlayer = null;
        }
        if (backgroundPlayer != null) {
            backgroundPlayer.stop();
            backgroundPlayer.release();
            backgroundPlayer=null;
        }
        if (unitPlayer != null) {
            unitPlayer.stop();
            unitPlayer.release();
            unitPlayer=null;
        }
        super.onDestroy();
    }
}
