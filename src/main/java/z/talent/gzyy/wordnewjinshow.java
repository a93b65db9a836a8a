/*
 * Lists the words of one unit from newjin.db on external storage and lets the user open a word's
 * full meaning or hear its recording. onCreate reads the rows whose more column equals the "unit"
 * extra. It fills three lists at the same index: the bare word for audio, the full content for the
 * meaning dialog, and the HTML line shown in the list. WordAdapter renders each line, and its row
 * listeners look up the other two lists by row position. Word audio goes through the single
 * audioPlayer field, which is replaced on each tap and released in onDestroy.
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

public class wordnewjinshow extends AppCompatActivity {
    /**
     * wordEntries, meanings and words are filled together, one entry per row in cursor order, so
     * index i in each refers to the same row; the adapter's listeners rely on that.
     */
    ArrayList<String> wordEntries = new ArrayList<>();
    ArrayList<String> meanings = new ArrayList<>();
    List<String> words=new ArrayList<>();
    MediaPlayer extraPlayer = null;
    MediaPlayer audioPlayer;
    MediaPlayer player;
    AssetManager assetManager;
    ListView listView11, listView10, listView9, listView8, listView7, listView6, listView5, listView4, listView3, listView2, listView1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bslv);
        setc.setColor(this, getResources().getColor(android.R.color.holo_blue_light));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);//先设置 toolbar
        toolbar.setTitle("点击单词有惊喜");//再设置标题
        assetManager = getAssets();
        listView1 = findViewById(R.id.lsls1);
        // openOrCreateDatabase creates an empty file when none exists at this path, in which case
        // the word table is absent and the query below fails.
        SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/newjin.db", null);
        // The "unit" extra is bound as the query argument and must be present, since a null bind
        // argument is rejected.
        Cursor cc= db.rawQuery("select * from word where more=?",new String[]{getIntent().getStringExtra("unit")});

        wordEntries.clear();
        words.clear();
        meanings.clear();
        // On an empty result moveToFirst returns false and isAfterLast is already true, so the
        // loop is skipped and the list stays empty.
        cc.moveToFirst();
        while (!cc.isAfterLast()) {
            String word,shortMeaning;
            // The lazy group stops at the first "&nbsp". For example, with "apple&nbsp;[ˈæpl]" the
            // match ends at 10, and 10 - 5 cuts off the five characters of "&nbsp", leaving
            // "apple".
            Pattern pattern = Pattern.compile("(.*?)&nbsp");
            Matcher wordMatcher = pattern.matcher(cc.getString(cc.getColumnIndex("word")));
            Pattern pattern1 = Pattern.compile("(.*?)<br");
            Matcher meaningMatcher = pattern1.matcher(cc.getString(cc.getColumnIndex("content")));
            if (wordMatcher.find()){
                word = cc.getString(cc.getColumnIndex("word")).substring(0, wordMatcher.end() - 5);
            }else
                word=cc.getString(cc.getColumnIndex("word"));//只取第一个&nbsp之前的单词
            if (meaningMatcher.find()){
                // The meaning is cut the same way: end() lands just past "<br", so subtracting 3
                // keeps only the first line. With "n. fruit<br>noun" the end is 11, and 11 - 3 = 8
                // gives "n. fruit"; without a "<br" the whole content is used.
                shortMeaning = cc.getString(cc.getColumnIndex("content")).substring(0, meaningMatcher.end() - 3);
            }else
                shortMeaning=cc.getString(cc.getColumnIndex("content"));//只取第一个<br之前的释义

            words.add(word);
            // The dialog shows the full content, not the shortened first line.
            meanings.add(cc.getString(cc.getColumnIndex("content")));
            // The list line keeps the whole word column, including anything after its first
            // "&nbsp", and Html.fromHtml in the adapter turns the "<br>" into a line break above
            // the short meaning.
            wordEntries.add(cc.getString(cc.getColumnIndex("word")) + "<br>" + shortMeaning);
            cc.moveToNext();
        }
        cc.close();
        db.close();
        // The adapter holds this same list, so its size sets the row count.
        listView1.setAdapter(new WordAdapter(this, wordEntries));
        // Row-level clicks do nothing; the TextView and button inside each row carry their own
        // listeners.
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * Each player is stopped before release and set to null, so a second release never happens.
     * The word audio player is only released, since a failed play may have left it released.
     */
    @Override
    protected void onDestroy() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (extraPlayer != null) {//额外音频也要释放
            extraPlayer.stop();
            extraPlayer.release();
            extraPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Each getView call inflates a new row and does not reuse convertView. The final position is
     * captured by both listeners, so each row opens and plays its own entry.
     */
    class WordAdapter extends BaseAdapter {
        Context context;
        ArrayList<String> arrayList = new ArrayList<>();

        public WordAdapter(Context context, ArrayList<String> arrayList) {
            this.arrayList = arrayList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.iteemnewnew, null);
            TextView tv = view.findViewById(R.id.tvfl);
            tv.setText(Html.fromHtml(arrayList.get(position)));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog shows meanings at the row's position, rendered from HTML.
                    AlertDialog.Builder alert=new AlertDialog.Builder(wordnewjinshow.this);
                    View viewa= LayoutInflater.from(wordnewjinshow.this).inflate(R.layout.showmeandialog,null);
                    TextView tvmes = viewa.findViewById(R.id.tvmes);//获取布局控件
                    tvmes.setText(Html.fromHtml(meanings.get(position)));
                    alert.setView(viewa);
                    alert.show();
                }
            });
            Button audio = view.findViewById(R.id.audio);
            audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Releasing the previous player first means a new tap cuts off any word
                        // still playing instead of overlapping it.
                        if (audioPlayer != null) {
                            audioPlayer.release();
                        }
                        // The asset path is built from the bare word, so "apple" opens
                        // "audio/apple.mp3". A missing asset throws here, and the catch shows a
                        // toast with the exception text.
                        AssetFileDescriptor fd = assetManager.openFd("audio/" + words.get(position) + ".mp3");
                        audioPlayer = new MediaPlayer();
                        audioPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                        // The descriptor can be closed once setDataSource returns, since the
                        // player keeps its own reference to the data.
                        fd.close();
                        // prepare blocks until the file is ready, which start requires.
                        audioPlayer.prepare();
                        audioPlayer.start();
                    } catch (Exception e) {
                        Toast.makeText(wordnewjinshow.this, "这单词真没读音" + e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return view;
        }
    }
}
