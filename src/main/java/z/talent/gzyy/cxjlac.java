/*
 * Shows the words whose cxjl column is "yes" as a swipeable list, each entry built from the dc, yb
 * and ys columns. Swiping an entry away removes it from the list and clears its cxjl flag in the
 * database. Tapping one opens cxjlshow with the word under the key "wor" and finishes this screen.
 * Both actions map a list position to a row by re-running the same query, so the list order must
 * match the query order. The play button plays the au audio of the last swiped or tapped word
 * through a cached mp3 file.
 */
package z.talent.gzyy;

import android.content.ContentValues;
import android.content.Context;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class cxjlac extends AppCompatActivity{
	Typeface phoneticTypeface;   //国际音标字体
	AssetManager assets;
	LinearLayout listContainer;
	SQLiteDatabase database;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	TextView wordView;             //当前单词
	TextView phoneticView;         //当前单词音标
	TextView meaningView;          //当前单词汉语解释
	TextView sentenceView;
	TextView translation;
	TextView extraView;
	Button playButton;            //发音按钮
	/**
	 * Read once in onCreate to build the list entries, then closed.
	 */
	Cursor cursor;
	ListView listView;
	Button button;
	Button markButton;
	TextView hintView;
	TextView rootView;
	String currentWord;  //当前显示的单词
	Button detailButton;
	MediaPlayer mediaPlayer = null;
	/**
	 * Assigned after the swipe listener is created. The dismiss callback reads this field only
	 * when a swipe happens, and by then it is set.
	 */
	ArrayAdapter<String> adapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			//透明状态栏
		}
		setContentView(R.layout.li);
		assets = getAssets();
		phoneticTypeface = Typeface.createFromAsset(assets, "phonetic.ttf");
		prefs = getSharedPreferences("rs", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		//顶部视图初始化
		wordView = (TextView)findViewById(R.id.word);
		meaningView = (TextView)findViewById(R.id.mean);
		phoneticView = (TextView)findViewById(R.id.yb);
		playButton = (Button)findViewById(R.id.au);
		hintView = (TextView)findViewById(R.id.tvvv);
		hintView.setText("查询记录，滑动删除");
		listContainer =(LinearLayout)findViewById(R.id.fll);
		database = SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().getAbsolutePath()+"/高中英语单词/dic3500.db", null);
		cursor = database.rawQuery("SELECT * FROM word WHERE cxjl = ?", new String[]{"yes"});
		final String[] ss = new String[]{" /; /", " /; the", " the; /", " the; a"};
		listView = (ListView)findViewById(R.id.lsls1);
		SwipeDismissListViewTouchListener swipeListener = new SwipeDismissListViewTouchListener(
				listView, new SwipeDismissListViewTouchListener.DismissCallbacks() {
			@Override
			public boolean canDismiss(int position) {
				return true;
			}
			@Override
			public void onDismiss(ListView listView, int[] reverseSortedPositions) {
				// Positions arrive highest first, so clearing a higher row never shifts a lower
				// one. Each pass re-runs the query without the rows already cleared, and the next,
				// smaller position still points at the right row.
				for (int position : reverseSortedPositions) {
					// ArrayAdapter.remove drops the first entry whose text equals this one.
					adapter.remove(adapter.getItem(position));
					Cursor cb = database.rawQuery("SELECT * FROM word WHERE cxjl = ?", new String[]{"yes"});
					// The cursor starts before the first row, so moving position + 1 lands on row position.
					// This relies on the query returning rows in the same order as the list.
					cb.move(position + 1);
					currentWord = cb.getString(cb.getColumnIndex("dc"));
					ContentValues cv = new ContentValues();
					// An empty cxjl no longer matches "yes", so the word stays out of the list the
					// next time it is built.
					cv.put("cxjl", "");
					database.update("word", cv, "dc=?", new String[]{currentWord});
					cb.close();
				}
				adapter.notifyDataSetChanged();
			}
		});
		List<String> words = new ArrayList<>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// A row with a yb phonetic gives dc, five spaces, the phonetic, a newline and ys.
			// Without one, a row with dc "go" gives "go", a newline and its ys text.
			if(cursor.getString(cursor.getColumnIndex("yb")) != null) {
				words.add(cursor.getString(cursor.getColumnIndex("dc"))+
						"     "+cursor.getString(cursor.getColumnIndex("yb"))+"\n"+
						cursor.getString(cursor.getColumnIndex("ys")));
			}else{
				words.add(cursor.getString(cursor.getColumnIndex("dc"))+"\n"+
						cursor.getString(cursor.getColumnIndex("ys")));
			}
			cursor.moveToNext();
		}
		cursor.close();
		adapter = new ArrayAdapter<String>(this, R.layout.item, words){
		};
		listView.setAdapter(adapter);
		listView.setOnTouchListener(swipeListener);
		listView.setOnScrollListener(swipeListener.makeScrollListener());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps the tapped position to a row the same way the dismiss callback does.
				Cursor cb = database.rawQuery("SELECT * FROM word WHERE cxjl = ?", new String[]{"yes"});
				cb.move(position + 1);
				currentWord = cb.getString(cb.getColumnIndex("dc"));
				cb.close();
				Bundle bb = new Bundle();
				bb.putString("wor", currentWord);
				Intent in = new Intent(cxjlac.this,cxjlshow.class);
				in.putExtras(bb);
				startActivity(in);
				// finish takes this screen off the back stack, so leaving cxjlshow does not return
				// to this list.
				finish();
			}
		});
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// currentWord is set only by a swipe or a tap. Until then, and on any other
				// failure, nothing plays and the no-audio message is shown.
				try {
					//将数据库中的声音文件生成MP3文件
					String sg;
					sg = "SELECT * FROM word WHERE dc= ?";
					Cursor cs = database.rawQuery(sg, new String[]{currentWord});
					cs.moveToFirst();
					byte[] bh = cs.getBlob(cs.getColumnIndex("au"));
					cs.close();
					File f = audioFile(currentWord);
					// The old player is released before the file check, and both branches then
					// play the file at f.
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
					// The file is written only on the first play, and later plays reuse it.
					if (f.exists() == false) {
						FileOutputStream fos = new FileOutputStream(f);
						fos.write(bh, 0, bh.length);
						fos.close();
						mediaPlayer = new MediaPlayer();
						mediaPlayer.reset();
						mediaPlayer.setDataSource(f.getPath());
						mediaPlayer.prepare();
						mediaPlayer.start();
					} else {
						mediaPlayer = new MediaPlayer();
						mediaPlayer.reset();
						mediaPlayer.setDataSource(f.getPath());
						mediaPlayer.prepare();
						mediaPlayer.start();
					}
				} catch (Exception ex) {
					Toast.makeText(cxjlac.this, "对不起，本单词没有读音", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * For word "a" this returns filesDir/a.mp3. A word whose canonical path falls outside
	 * filesDir, such as "../a", throws instead, and the play handler shows the no-audio toast.
	 */
	private File audioFile(String word) throws IOException {
		File dir = getFilesDir();
		File f = new File(dir, word + ".mp3");
		if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
			throw new IOException("invalid audio file name");
		}
		return f;
	}
}
