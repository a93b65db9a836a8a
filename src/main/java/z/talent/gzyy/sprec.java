/*
 * The service opens dic3500.db in onCreate and keeps it open, and the receiver registered there
 * queries it on each screen-on broadcast. onDestroy unregisters the receiver before closing the
 * database, so no broadcast reaches a closed database.
 */
package z.talent.gzyy;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

/**
 * 锁屏背单词 (more's spcb switch, pref "sh"): while it runs, every time the screen is turned on a
 * random exam word (type "gk") with its phonetic and meaning is shown over whatever is on screen.
 * The screen-on broadcast can only be received by a receiver registered at run time, hence the service.
 */
public class sprec extends Service {
	SQLiteDatabase database;
	BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// order by random() limit 1 picks one gk word at random; if there are none,
			// moveToFirst fails and nothing is shown.
			Cursor cs = database.rawQuery("select dc,yb,ys from word where type=? order by random() limit 1", new String[]{"gk"});
			if (cs.moveToFirst()) {
				Toast.makeText(sprec.this, cs.getString(0) + "  " + cs.getString(1) + "\n" + cs.getString(2), Toast.LENGTH_LONG).show();
			}
			cs.close();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		database = SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/dic3500.db", null);
		registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenOnReceiver);
		database.close();
		super.onDestroy();
	}
}
