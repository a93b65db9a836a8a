/*
 * Shows word reminders by reading a word table from a SQLite file on external storage and posting
 * one randomly chosen entry as a notification. onCreate and reminderHandler run the same
 * pick-and-show steps: they prefer rows whose yd is 已读 and fall back to rows of type gk. Each pick
 * ends by starting a ReminderThread, which sleeps, clears the notification and sends message 1
 * back to reminderHandler, which picks again. The database, the notification manager and the
 * current thread are fields shared by these steps, and onDestroy breaks the chain.
 */
package z.talent.gzyy;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Picks a random word when created, then again after every hour, and shows it as notification 200.
 * more's cb switch starts and stops it. onBind returns null, so the service can only be started, not bound.
 */
public class tzser extends Service {
	 /**
	  * Opened once in onCreate and kept open for the life of the service.
	  */
	 SQLiteDatabase database;
	 NotificationManager notificationManager;
	 WindowManager windowManager;
	 TextView sentenceView,mean,root,word;
	 TextView phoneticView;
	 TextView readStatusView;
	 SharedPreferences preferences;
	 SharedPreferences.Editor prefEditor;
	 View view;
	 /**
	  * Holds the most recent ReminderThread; each pick replaces it, so onDestroy interrupts the
	  * one that is currently sleeping.
	  */
	 Thread timer;
	 
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {


		super.onCreate();
	database= SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/dic3500.db", null);
notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Ordering by RANDOM() makes the first row a random pick. Given the column order, index 1
		// is dc, 2 is yb and 3 is ys.
		Cursor cs = database.query("word", new String[]{"_id", "dc" ,"yb","ys", "cg","jj","yd","pic"}, "yd=?", new String[]{"已读"}, null, null, "RANDOM()");
Cursor ch;
// Either branch is followed by starting the first ReminderThread, so the cycle begins whether or
// not any yd rows exist.
if (cs.getCount()>0) {
cs.moveToFirst();
String dc=cs.getString(1);
String ys=cs.getString(3);
String yb=cs.getString(2);
show(dc,yb,ys);
cs.close();
} else {
	cs.close();
	 ch  = database.query("word", new String[]{"_id", "dc" ,"yb","ys","cg","jj","yd","pic"}, "type=?", new String[]{"gk"}, null, null, "RANDOM()");
ch.moveToFirst();
String dc=ch.getString(1);
String ys=ch.getString(3);
String yb=ch.getString(2);
show(dc,yb,ys);
ch.close();

}(timer=new ReminderThread()).start();

		
		

	}


	
	
	/**
	 * Adds nothing; only onCreate starts a thread, so repeated start requests do not start extra
	 * threads.
	 */
	@Override
	public void onStart(Intent intent, int startId) 		
    {  		
        super.onStart(intent,startId); 

		
    }
    
	@Override
	public void onDestroy() 
	{  
        super.onDestroy();  
		// Interrupting the sleep ends the thread before it can send a message, and removeMessages
		// drops any message already queued. Together they stop the handler from starting a new
		// thread after destruction.
		timer.interrupt();
		reminderHandler.removeMessages(1);
		notificationManager.cancel(200);
	}

	/**
	 * The fixed id 200 makes each call replace the previous notification instead of adding one.
	 * The title is dc, two spaces, then yb, and the text is ys.
	 */
	void show(String dc, String yb, String ys) {
		notificationManager.notify(200, new Notification.Builder(this).setSmallIcon(R.drawable.ysbg)
				.setContentTitle(dc + "  " + yb).setContentText(ys).build());
	}
	class ReminderThread extends Thread{
		@Override
		public void run()
		{
			// An interrupt during the sleep is caught and ignored, so no cancel or message follows
			// and the thread simply ends.
			try {
				// wait one hour, then clear the notification and pick the next word
				Thread.sleep(3600000);
				notificationManager.cancel(200);
				Message ms=new Message();
				ms.what=1;
				// The handler was created on the service's main thread, so the next database query
				// and notification run there rather than on this worker thread.
				reminderHandler.sendMessage(ms);

			} catch (Exception e) {}

			super.run();
		}
	}
	Handler reminderHandler=new Handler(){
		public void handleMessage(Message msg)
		{
			// Only what 1 is handled; any other message is ignored.
			switch (msg.what) {
				case 1:
					// This repeats the pick from onCreate; afterwards a fresh ReminderThread is
					// stored in timer, so the hourly cycle continues.
					Cursor cs = database.query("word", new String[]{"_id", "dc" ,"yb","ys", "cg","jj","yd","pic"}, "yd=?", new String[]{"已读"}, null, null, "RANDOM()");
					Cursor ch;
					if (cs.getCount()>0) {
						cs.moveToFirst();
						String dc=cs.getString(1);
						String ys=cs.getString(3);
						String yb=cs.getString(2);
						show(dc,yb,ys);
						cs.close();
					} else {
						cs.close();
						ch  = database.query("word", new String[]{"_id", "dc" ,"yb","ys","cg","jj","yd","pic"}, "type=?", new String[]{"gk"}, null, null, "RANDOM()");
						ch.moveToFirst();
						String dc=ch.getString(1);
						String ys=ch.getString(3);
						String yb=ch.getString(2);
						show(dc,yb,ys);
						ch.close();

					}
					(timer=new ReminderThread()).start();


					break;


			}
		}
	};
}
