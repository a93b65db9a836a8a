/*
 * Lists bdxz records of one category, given by the "lx" intent extra, in a two-column grid, and
 * offers a way to buy that category. onCreate sends an asynchronous Bmob query whose callback
 * copies each record into four parallel lists and hands three of them to a Recyclerad03 adapter.
 * Without waiting for that query, it looks up the same lx value in a local SQLite table to label
 * the buy button. The button's dialog forwards lx and the chosen payment method to payy.
 */
package z.talent.gzyy;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.ArrayList;
import java.util.List;

public class spshow extends AppCompatActivity {
	String extraText;
	String statusText;
private RecyclerView mRecyclerView;
/**
 * These four lists are parallel: position i in each holds a field of the same record, so they must
 * always be cleared and filled together.
 */
List<String> links = new ArrayList<String>();
List<String> subjects = new ArrayList<String>();
List<String> types = new ArrayList<String>();
List<String> qqNumbers = new ArrayList<String>();
Button buy;
final Handler mHandler = new Handler();
/**
 * This handler only passes messages on to the base class, and nothing in this class posts to it.
 */
Handler messageHandler =new Handler() {
		    public void handleMessage(Message msg) {
		    	int what_return1=msg.what;
		      
				super.handleMessage(msg);
				
			   }
		
};
String url2;
int index;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
super.onCreate(savedInstanceState);

setContentView(R.layout.sspshow);
setc.setColor(this,getResources().getColor(android.R.color.holo_blue_light));

buy=(Button)findViewById(R.id.buy);
mRecyclerView=(RecyclerView)findViewById(R.id.recycle);
Toast.makeText(spshow.this,"加载中,请稍等......",Toast.LENGTH_SHORT).show();


	BmobQuery<bdxz> bq1 = new BmobQuery<bdxz>();
	// The minus sign sorts by createdAt in descending order, so the newest records come first; at
	// most 1000 are returned.
	bq1.order("-createdAt");
	bq1.addWhereEqualTo("lb",getIntent().getStringExtra("lx"));
	bq1.setLimit(1000);
	//执行查询方法
	bq1.findObjects(new FindListener<bdxz>() {
	@Override
	public void done(List<bdxz> list, BmobException e) {
		if(e==null){

			// Clearing first keeps the four lists aligned and free of stale rows before they are
			// refilled.
			links.clear();
			types.clear();
			subjects.clear();
			qqNumbers.clear();

			for(bdxz record:list){
				subjects.add(record.getkm());
				links.add(record.getlj());
				types.add(record.getlx());
				qqNumbers.add(record.getqq());


			}


			LinearLayoutManager layoutManager=new LinearLayoutManager(spshow.this);
			GridLayoutManager gm=new GridLayoutManager(spshow.this,2);
			mRecyclerView.setLayoutManager(gm);
			// The adapter gets the list objects themselves plus the "qq" and "lx" extras; types is
			// filled but not passed.
			mRecyclerView.setAdapter(new Recyclerad03(spshow.this,links,subjects,qqNumbers,getIntent().getStringExtra("qq"),getIntent().getStringExtra("lx")));


		}else{
			links.clear();
			types.clear();
			subjects.clear();
			qqNumbers.clear();
			// On failure a single placeholder item with an empty link is shown, and empty strings
			// take the place of the qq and lx extras.
			qqNumbers.add("网络出错");

			subjects.add("网络出错");
			types.add("网络出错");
			links.add("");

			GridLayoutManager gm=new GridLayoutManager(spshow.this,2);
			mRecyclerView.setLayoutManager(gm);
			mRecyclerView.setAdapter(new Recyclerad03(spshow.this,links,subjects,qqNumbers,"",""));
			Toast.makeText(spshow.this, "网络出错",Toast.LENGTH_SHORT).show();


		}
	}
	});






// The purchase record lives in spk.db under the app's files directory, and the table is created on
// first use so the lookup below works on a fresh install.
SQLiteDatabase sql0 = openOrCreateDatabase(this.getFilesDir() + "/spk.db", 3, null);
sql0.execSQL("CREATE TABLE IF NOT EXISTS spk(name)");
Cursor cursor0 = sql0.rawQuery("SELECT * FROM spk WHERE name= ?", new String [] {getIntent().getStringExtra("lx")});

// Any matching row, duplicates included, marks the category as bought; either way the button still
// opens the payment dialog.
if (cursor0.getCount()<1) {
	buy.setText("购买");

	
} else {
	buy.setText("已购买");
}
buy.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
String[] with={"支付宝","微信","感谢支持，开发者需要生存"};
new AlertDialog.Builder(spshow.this).setTitle("选择购买方式").setItems(with, new DialogInterface.OnClickListener() {
	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Only positions 0 and 1 have cases, so picking the third item matches nothing and just
		// closes the dialog.
		switch (which) {
			case 0:
				Bundle bundle = new Bundle();
				// payy receives the category as zll, the method as which (zfb or wx) and what set
				// to sp.
				bundle.putString("zll", getIntent().getStringExtra("lx"));
				bundle.putString("which", "zfb");
				bundle.putString("what", "sp");
				Intent intent = new Intent(spshow.this, payy.class);
				intent.putExtras(bundle);
				startActivity(intent);

				break;

			case 1:
				Bundle bundle1 = new Bundle();
				bundle1.putString("zll", getIntent().getStringExtra("lx"));
				bundle1.putString("which", "wx");
				bundle1.putString("what", "sp");
				Intent intent1 = new Intent(spshow.this, payy.class);
				intent1.putExtras(bundle1);
				startActivity(intent1);
				break;
		}}	
	
	
}).show();
	}});

}}
