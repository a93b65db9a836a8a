/*
 * Runs a dictation test over one unit. onCreate loads the words and meanings whose dy matches the
 * "unit" extra, in _id order, and show() then steps through them by index, showing a meaning and
 * playing the word's sound. The check button scores the typed spelling, moves index on and calls
 * show() again, until the score dialog takes the question's place. play() keeps at most one
 * MediaPlayer alive, and onDestroy releases the last one.
 */
package z.talent.gzyy;

import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 单元听写测试：按顺序听写 "unit" 单元（bsbook.db 的 dy）的每个单词，看释义、听读音、写拼写，最后给出成绩。
 */
public class txcsbs extends AppCompatActivity {
	/**
	 * Parallel lists filled in one cursor pass, so means.get(i) is always the meaning of
	 * words.get(i).
	 */
	List<String> words = new ArrayList<>(), means = new ArrayList<>();
	/**
	 * index runs from 0 up to words.size(); right counts the exact matches so far.
	 */
	int index = 0, right = 0;
	TextView question;
	EditText spellingInput;
	Button audioButton, checkButton;
	MediaPlayer mediaPlayer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.txcs);
		setTitle("单元听写测试");
		question = (TextView) findViewById(R.id.tv);
		spellingInput = (EditText) findViewById(R.id.et);
		audioButton = (Button) findViewById(R.id.au);
		checkButton = (Button) findViewById(R.id.bt);
		SQLiteDatabase bookDatabase = SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/bsbook.db", null);
		Cursor cursor = bookDatabase.rawQuery("select dc,ys from word where dy=? order by _id", new String[]{getIntent().getStringExtra("unit")});
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			// The △ marks are stripped, so both the expected spelling and the audio asset name use
			// the bare word.
			words.add(cursor.getString(0).replaceAll("△", ""));
			means.add(cursor.getString(1));
		}
		cursor.close();
		audioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});
		checkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拼写要和单词完全一样（区分大小写），与 wordtestbs 的听写一致
				if (words.get(index).equals(spellingInput.getText().toString())) {
					right++;
					Toast.makeText(txcsbs.this, "正确", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(txcsbs.this, "错误，应为 " + words.get(index), Toast.LENGTH_SHORT).show();
				}
				index++;
				show();
			}
		});
		show();
	}

	/**
	 * Clears the input and shows the question for index; for example, index 2 of 20 words reads
	 * "3/20  " followed by the meaning. Once index has passed the last word it shows the score
	 * instead, and a unit with no words goes straight to that dialog.
	 */
	void show() {
		spellingInput.setText("");
		if (index < words.size()) {
			question.setText((index + 1) + "/" + words.size() + "  " + means.get(index));
			play();
		} else {
			// Disabling check stops its listener from calling words.get(index) once index equals
			// the list size.
			checkButton.setEnabled(false);
			new AlertDialog.Builder(this).setTitle("测试结果").setMessage("答对 " + right + " 个，共 " + words.size() + " 个")
					.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
		}
	}

	/**
	 * The previous player is released before a new one is made, so repeated taps never leave two
	 * players running. Any exception from indexing, opening the asset or preparing ends in the
	 * no-audio toast.
	 */
	void play() {
		try {
			if (mediaPlayer != null) {mediaPlayer.release();}
			AssetFileDescriptor fd = getAssets().openFd("audio/" + words.get(index) + ".mp3");
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			Toast.makeText(txcsbs.this, "这单词真没读音", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {mediaPlayer.release();}
		super.onDestroy();
	}
}
