/*
 * Reads the units once in onCreate into two parallel lists: units holds the raw dy values that are
 * passed on, and titles holds the text shown. A click position therefore indexes both lists.
 */
package z.talent.gzyy;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * bsbook.db 的单元列表（word 表的 dy 列），点击打开 bookitembs，"unit" 和 "s" 都是该单元的 dy。
 */
public class bddyi extends AppCompatActivity {
	ListView listView;
	List<String> units = new ArrayList<String>();
	List<String> titles = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bslv);
		setc.setColor(this, getResources().getColor(
				android.R.color.holo_blue_light));
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("选择单元");
		setSupportActionBar(toolbar);
		listView = (ListView) findViewById(R.id.lsls1);
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/bsbook.db", null);
		// Casting dy to integer sorts numerically, so unit 10 follows 9 instead of 1; distinct
		// leaves one row per unit even though many words share it.
		Cursor cursor = database.rawQuery("select distinct dy from word order by cast(dy as integer)", null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			units.add(cursor.getString(0));
			// A dy of 3 gives the row text 第3单元.
			titles.add("第" + cursor.getString(0) + "单元");
		}
		cursor.close();
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item, titles));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				Bundle bundle = new Bundle();
				bundle.putString("unit", units.get(position));
				bundle.putString("s", units.get(position));
				Intent intent = new Intent(bddyi.this, bookitembs.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
}
