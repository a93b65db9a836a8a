/*
 * Shows one unit's vocabulary as a list, read from a SQLite database under external storage. Each
 * row shows the word HTML and the first line of its meaning. Tapping the text opens a dialog with
 * the full meaning, and the row's button plays an mp3 from assets. onCreate fills three parallel
 * lists in cursor order, so index i in each refers to the same database row, and the adapter reads
 * all three by row position. pronouncePlayer is shared by every row, and onDestroy releases it
 * along with the other two players.
 */
package z.talent.gzyy;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
  外研版本单词阅读
 */

public class wordwaiyanshow extends AppCompatActivity {
    ListView wordList1, wordList2, wordList3, wordList4, wordList5, wordList6, wordList7,wordList8,wordList9,wordList10,wordList11;
    /**
     * Per row: the full word column, a "<br>", then the short meaning. The list renders these
     * through Html.fromHtml.
     */
    ArrayList<String> htmlLines = new ArrayList<>();
    /**
     * Full content column per row, at the same index as htmlLines and listWords.
     */
    ArrayList<String> meanings = new ArrayList<>(); //显示意思
    /**
     * Holds the text of the word column before the first "&nbsp". The audio button uses it as the
     * asset file name.
     */
    List<String> listWords = new ArrayList<>(); //文件发音
    /**
     * pronouncePlayer is replaced on each audio tap; bgmPlayer and secondaryPlayer are only
     * stopped and released in onDestroy here.
     */
    MediaPlayer pronouncePlayer, bgmPlayer, secondaryPlayer = null;
    AssetManager assetManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bslv);
        setc.setColor(this, this.getResources().getColor(android.R.color.holo_blue_light));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("点击单词有惊喜");

        assetManager = this.getAssets();
        wordList1 = (ListView) findViewById(R.id.lsls1);


        // openOrCreateDatabase creates an empty file if none exists, in which case the query below
        // finds no word table and throws.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/wyword.db", null);


        // Rows come back in cursor order, which fixes the order of all three lists and of the list
        // rows.
        Cursor dd = db.rawQuery("select * from word where more=?", new String[]{getIntent().getStringExtra("unit")});
        // Clearing all three together keeps them index-aligned from 0.
        htmlLines.clear();
        listWords.clear();
        meanings.clear();
        String word, shortMeaning;
        Pattern patternf;
        Matcher matcherf;
        dd.moveToFirst();
        while (!dd.isAfterLast()) {
            // The lazy (.*?) with find() stops at the first "&nbsp", so only text before the first
            // occurrence is kept.
            patternf = Pattern.compile("(.*?)&nbsp");
            matcherf = patternf.matcher(dd.getString(dd.getColumnIndex("word")));
            if (matcherf.find()) {
                // end() minus 5 drops the "&nbsp" just matched. For "apple&nbsp;n." end() is 10,
                // so substring(0, 5) gives "apple". With no "&nbsp" the whole word column is kept.
                word = dd.getString(dd.getColumnIndex("word")).substring(0, matcherf.end() - 5);
            } else {
                word = dd.getString(dd.getColumnIndex("word"));
            }
            patternf = Pattern.compile("(.*?)<br");
            matcherf = patternf.matcher(dd.getString(dd.getColumnIndex("content")));
            // "<br" is three characters, so end() minus 3 cuts it off. For "n. 苹果<br>an apple",
            // end() is 8 and substring(0, 5) gives "n. 苹果". Without "<br", the whole content is
            // used.
            if (matcherf.find()) {
                shortMeaning = dd.getString(dd.getColumnIndex("content")).substring(0, matcherf.end() - 3);
            } else {
                shortMeaning = dd.getString(dd.getColumnIndex("content"));
            }
            listWords.add(word);
            meanings.add(dd.getString(dd.getColumnIndex("content")));
            // The row text keeps the untrimmed word column, including the "&nbsp" and whatever
            // follows it, not the trimmed word.
            htmlLines.add(dd.getString(dd.getColumnIndex("word")) + "<br>" + shortMeaning);
            dd.moveToNext();
        }
        dd.close();
        db.close();

        wordList1.setAdapter(new WordAdapter(this, htmlLines));

        wordList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // 彻底关闭资源
        if (pronouncePlayer != null) {
            pronouncePlayer.release();
            pronouncePlayer = null;
        }
        if (bgmPlayer != null) {
            bgmPlayer.stop();
            bgmPlayer.release();
            bgmPlayer = null;
        }
        if (secondaryPlayer != null) {
            secondaryPlayer.stop();
            secondaryPlayer.release();
            secondaryPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Row views come from the outer activity's lists. Click listeners capture the row position and
     * use it to index meanings and listWords.
     */
    class WordAdapter extends BaseAdapter {
        Context context;
        ArrayList<String> arrayList = new ArrayList<>();

        public WordAdapter(Context context, ArrayList<String> arg) {
            arrayList = arg;
            this.context = context;
        }

        @Override
        public int getCount() {
            // htmlLines has the same size as meanings and listWords, so any position here is valid
            // in all three.
            return arrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @NonNull
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call; the recycled view passed in is not reused.
            View view1 = LayoutInflater.from(context).inflate(R.layout.iteemnewnew, null);
            TextView tv = (TextView) view1.findViewById(R.id.tvfl);
            tv.setText(Html.fromHtml(arrayList.get(position)));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(wordwaiyanshow.this);
                    View viewa = LayoutInflater.from(wordwaiyanshow.this).inflate(R.layout.showmeandialog, null);
                    TextView tvmes = (TextView) viewa.findViewById(R.id.tvmes);
                    tvmes.setText(Html.fromHtml(meanings.get(position)));
                    alert.setView(viewa);
                    alert.show();
                }
            });
            Button audio = (Button) view1.findViewById(R.id.audio);
            audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Releasing the previous player stops any pronunciation still playing
                        // before the next one starts.
                        if (pronouncePlayer != null) {
                            pronouncePlayer.release();
                        }
                        // The asset name is "audio/<word>.mp3", built from listWords. A missing
                        // file throws, which the catch below turns into a toast.
                        AssetFileDescriptor fd = assetManager.openFd("audio/" + listWords.get(position) + ".mp3");
                        pronouncePlayer = new MediaPlayer();
                        pronouncePlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                        fd.close();
                        // prepare() is synchronous, so the mp3 is loaded on the UI thread before
                        // start() plays it.
                        pronouncePlayer.prepare();
                        pronouncePlayer.start();
                    } catch (Exception e) {
                        // Any failure shows a short toast that includes the exception text.
                        Toast.makeText(wordwaiyanshow.this, "这单词真没读音" + e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return view1;
        }
    }
}
