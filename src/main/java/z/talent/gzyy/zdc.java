/*
 * Lists the "gk" words of dic3500.db, each shown as the word and its meaning on two lines. A tap
 * starts shows with the tapped position as the word to begin at, plus the start of that word's
 * group of 100.
 */
package z.talent.gzyy;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

// 高考词汇表：按 shows 的查询顺序列出 gk 单词，点击后从该单词学起，每组100个（zc=0）
public class zdc extends AppCompatActivity {
    SQLiteDatabase database;
    ListView wordList;
    List<String> words = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li);
        ((TextView) findViewById(R.id.tvvv)).setText("高考词汇表,点击单词开始学习");
        database = SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/dic3500.db", null);
        // Only columns 1 (dc) and 3 (ys) feed the list text.
        Cursor cursor = database.query("word", new String[]{"_id", "dc", "yb", "ys"}, "type=?", new String[]{"gk"}, null, null, null);
        while (cursor.moveToNext()) {
            words.add(cursor.getString(1) + "\n" + cursor.getString(3));
        }
        cursor.close();
        wordList = (ListView) findViewById(R.id.lsls1);
        wordList.setAdapter(new ArrayAdapter<String>(this, R.layout.item, words));
        wordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(zdc.this, shows.class);
                // w is the tapped row's index in this list, not the row's _id.
                intent.putExtra("w", position);
                // Integer division rounds down to the start of the group: tapping position 257
                // sends w=257 and h=200.
                intent.putExtra("h", position / 100 * 100);
                intent.putExtra("zc", 0);
                startActivity(intent);
            }
        });
    }
}
