/*
 * Looks up copied text in the word table of a SQLite file under external storage and shows the
 * match in a card drawn over other apps. onCreate opens that database, inflates the one card view
 * reused for every lookup, and registers a clipboard listener. The listener fills the card from
 * the matched row, wires its play and close buttons, and attaches it. The play button writes the
 * row's au blob to an mp3 in the app's files directory, named through audioFile, and plays it. The
 * close button and onDestroy detach the card, and the listener attaches the view only while cz is
 * 0.
 */
package z.talent.gzyy;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Floating lookup service: when the clipboard changes, looks the copied word up and shows a card
 * above other apps. Preference "cz" is 1 while the card is attached and 0 otherwise. It is stored,
 * so onCreate resets it: a new service has no card attached, even when the last one was killed
 * while its card showed.
 */
public class ccser extends Service{
	Typeface phoneticTypeface;   //国际音标字体
	AssetManager assets;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	WindowManager windowManager;
	WindowManager.LayoutParams layoutParams;
	/**
	 * One view, inflated once, serves every card. WindowManager.addView throws for a view that is
	 * already attached, so each attach is guarded by cz == 0 and every detach resets cz to 0.
	 */
	View floatView;
	TextView wordView;
	TextView phonetic;
	TextView rootView;
	TextView meaningView;
	TextView sentenceView;
	TextView extraView;
	Button playButton;
	/**
	 * The play handler releases this player before creating a new one, so at most one player is
	 * alive.
	 */
	MediaPlayer mediaPlayer = null;
	SQLiteDatabase database;
	/**
	 * The dc value of the word on the card, taken from the database row rather than the raw
	 * clipboard text. The play handler reads it at click time.
	 */
	String currentWord;
	ClipboardManager.OnPrimaryClipChangedListener clipListener;
	/**
	 * Bound to the thread that constructs the service, so messages are handled there. Only
	 * ClipWatchThread.run sends message 1, and each one starts another ClipWatchThread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);// 这里可以进行UI操作
			switch(msg.what){
				case 1:
					new ClipWatchThread().start();
					break;
			}
		}
	};
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		assets = getAssets();
		floatView = LayoutInflater.from(getApplication()).inflate(R.layout.ccdc, null);
		prefs = getSharedPreferences("rs", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		prefsEditor.putInt("cz", 0);
		prefsEditor.commit();
		database = SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().getAbsolutePath()+"/高中英语单词/dic3500.db", null);
		final ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.addPrimaryClipChangedListener(clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
			@Override
			public void onPrimaryClipChanged() {
				ClipData clip = clipboard.getPrimaryClip();
				// A cleared clipboard has no clip, and a copied link or image has no text.
				if (clip == null || clip.getItemAt(0).getText() == null) return;
				String copiedText = clip.getItemAt(0).getText().toString();
				// With cz at 1 a card is already up, so case 1 ignores the copy and the card keeps
				// its word until it is closed.
				switch (prefs.getInt("cz", 0)) {
					case 0:
						try {
							windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
							layoutParams = new WindowManager.LayoutParams();
							// A fixed 600 by 400 pixel card centred on the screen, whatever the
							// display size.
							layoutParams.width = 600;
							layoutParams.height = 400;
							layoutParams.gravity = Gravity.CENTER;
							layoutParams.format = PixelFormat.RGBA_8888;
							layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
							// FLAG_NOT_FOCUSABLE keeps key input and the keyboard with the app
							// behind the card.
							layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
									WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
							wordView = (TextView) floatView.findViewById(R.id.word);
							meaningView = (TextView) floatView.findViewById(R.id.mean);
							playButton = (Button) floatView.findViewById(R.id.auu);
							phonetic = (TextView) floatView.findViewById(R.id.yb);
							// Lowercased so that a copied "Apple" is queried as "apple".
							String lowerCased = copiedText.toLowerCase();
							Cursor wordCursor = database.rawQuery("select * from word where [dc]=?", new String[]{lowerCased});
							// With no matching row, moveToFirst returns false and the getString
							// below throws. The catch then shows the not-found toast, the card is
							// not attached and cz stays 0.
							wordCursor.moveToFirst();
							wordView.setText(wordCursor.getString(wordCursor.getColumnIndex("dc")));
							currentWord = wordCursor.getString(wordCursor.getColumnIndex("dc"));
							meaningView.setText(wordCursor.getString(wordCursor.getColumnIndex("ys")));
							phonetic.setTypeface(phoneticTypeface);     //使用国际音标字体
							phonetic.setText(wordCursor.getString(wordCursor.getColumnIndex("yb")));
							wordCursor.close();
							// Each lookup sets a new handler, which replaces the last one. It
							// re-queries by currentWord when clicked, so it plays whichever word
							// the card shows at that moment.
							playButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
								try {
									//将数据库中的声音文件生成MP3文件
									String sql;
									sql = "SELECT * FROM word WHERE dc= ?";
									Cursor audioCursor = database.rawQuery(sql, new String[]{currentWord});
									audioCursor.moveToFirst();
									byte[] audioBlob = audioCursor.getBlob(audioCursor.getColumnIndex("au"));
									audioCursor.close();
									File f = audioFile(currentWord);
									// The mp3 is written only the first time a word is played, and
									// later clicks reuse the file. Both branches then release any
									// old player and play the file. A missing row, a null blob, a
									// rejected name or a player error all end in the no-audio
									// toast.
									if (f.exists() == false) {
										FileOutputStream fos = new FileOutputStream(f);
										fos.write(audioBlob, 0, audioBlob.length);
										fos.close();
										if (mediaPlayer != null) {
											mediaPlayer.release();
										}
										mediaPlayer = new MediaPlayer();
										mediaPlayer.reset();
										mediaPlayer.setDataSource(f.getPath());
										mediaPlayer.prepare();
										mediaPlayer.start();
									} else {
										if (mediaPlayer != null) {
											mediaPlayer.release();
										}
										mediaPlayer = new MediaPlayer();
										mediaPlayer.reset();
										mediaPlayer.setDataSource(f.getPath());
										mediaPlayer.prepare();
										mediaPlayer.start();
									}
								} catch (Exception ex) {
									Toast.makeText(ccser.this, "对不起，本单词没有读音", Toast.LENGTH_SHORT).show();
								}
							}
						});
							Button closeButton = (Button) floatView.findViewById(R.id.btt);
							// Closing detaches the card and resets cz, so the next copy opens a
							// fresh card.
							closeButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									windowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);
									windowManager.removeView(floatView);
									prefsEditor.putInt("cz", 0);
									prefsEditor.commit();
								}
							});
							// cz becomes 1 only after addView returns. If addView throws, the
							// catch runs with cz still 0, and a later copy tries again.
							windowManager.addView(floatView, layoutParams);
							prefsEditor.putInt("cz", 1);
							prefsEditor.commit();
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "没查询到单词", Toast.LENGTH_SHORT).show();
						}
						break;
					case 1:
						break;
				}
			}
		});
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipListener);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// removeView throws for a detached view, so it runs only while cz marks the card as
		// attached.
		if(prefs.getInt("cz", 0) == 1) {
			windowManager.removeView(floatView);
			prefsEditor.putInt("cz", 0);
			prefsEditor.commit();
		}
	}
	/**
	 * Returns filesDir/word.mp3 only when its canonical path stays inside the files directory. For
	 * word "../x" the path resolves to the parent of filesDir, fails the prefix check and throws,
	 * and the play handler turns that into the no-audio toast.
	 */
	private File audioFile(String word) throws IOException {
		File dir = getFilesDir();
		File f = new File(dir, word + ".mp3");
		if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
			throw new IOException("invalid audio file name");
		}
		return f;
	}
	/**
	 * Registers another clipboard listener whose card is a third of the display in each direction
	 * and pinned to the top. After registering, it posts message 1, and the handler answers by
	 * starting a new ClipWatchThread.
	 */
	class ClipWatchThread extends Thread{
		@Override
		public void run() {
			final ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
			clipboard.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
				@Override
				public void onPrimaryClipChanged() {
					ClipData clip = clipboard.getPrimaryClip();
					if (clip == null || clip.getItemAt(0).getText() == null) return;
					String copiedText = clip.getItemAt(0).getText().toString();
					switch (prefs.getInt("cz", 0)) {
						case 0:
							try {
								windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
								layoutParams = new WindowManager.LayoutParams();
								// On a 1080 by 1920 display this gives a 360 by 640 pixel card.
								layoutParams.width = windowManager.getDefaultDisplay().getWidth() / 3;
								layoutParams.height = windowManager.getDefaultDisplay().getHeight() / 3;
								layoutParams.gravity = Gravity.TOP;
								layoutParams.format = PixelFormat.RGBA_8888;
								layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
								layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
										WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
								wordView = (TextView) floatView.findViewById(R.id.word);
								meaningView = (TextView) floatView.findViewById(R.id.mean);
								phonetic = (TextView) floatView.findViewById(R.id.yb);
								Cursor wordCursor = database.rawQuery("select dc from word where dc=?", new String[]{copiedText});
								wordCursor.moveToFirst();
								wordView.setText(wordCursor.getString(wordCursor.getColumnIndex("dc")));
								meaningView.setText(wordCursor.getString(wordCursor.getColumnIndex("ys")));
								Button closeButton = (Button) floatView.findViewById(R.id.btt);
								closeButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										windowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);
										windowManager.removeView(floatView);
										prefsEditor.putInt("cz", 0);
										prefsEditor.commit();
									}
								});
								windowManager.addView(floatView, layoutParams);
								prefsEditor.putInt("cz", 1);
								prefsEditor.commit();
							} catch (Exception e) {
								Toast.makeText(getApplicationContext(), "没查询到单词", Toast.LENGTH_SHORT).show();
							}
							break;
						case 1:
							break;
					}
				}
			});
			Message ms = new Message();
			ms.what = 1;
			handler.sendMessage(ms);
			super.run();
		}
	}
}
