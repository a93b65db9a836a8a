/*
 * Shows five unit titles in each of eleven ListViews, and a tapped row opens bookitem with a
 * numbered string under "s". In list k, row p gives 5*(k-1)+p+1, so the eleven lists together
 * cover "1" to "55" with no two rows sharing a key. Every handler writes into the one shared
 * bundle field and then starts bookitem with it, so each click replaces the "s" left by the
 * previous one.
 */
package z.talent.gzyy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class bookword extends AppCompatActivity {
	/**
	 * Shared by all eleven click handlers and kept across clicks; only the "s" key is ever
	 * written, and a handler's default branch would leave the previous click's value in place.
	 */
	Bundle bundle = new Bundle();
	ListView listView1;
	ListView listView2;
	ListView listView3;
	ListView listView4;
	ListView listView5;
	ListView listView6;
	ListView listView7;
	ListView listView8;
	ListView listView9;
	ListView listView10;
	ListView listView11;
	TabHost tabHost;
	RadioButton radioButton1;
	RadioButton radioButton2;
	RadioGroup radioGroup;
	/**
	 * Three lists with the same five titles; each ListView is given one of them, so which list a
	 * view uses does not change what it shows. Each list has five entries, which is why every
	 * switch below handles exactly positions 0 to 4.
	 */
	List<String> unitTitles = new ArrayList<String>();
	List<String> unitTitles2 = new ArrayList<String>();
	List<String> unitTitles3 = new ArrayList<String>();
	TextView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setc.setColor(this, getResources().getColor(
				android.R.color.holo_blue_light));
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// 将创建的Toolbar设置成Activity的Toolbar
		setSupportActionBar(toolbar);

		// Insertion order fixes the row positions the handlers switch on: the first title is
		// position 0 and the fifth is position 4.
		unitTitles.add("第一单元");
		unitTitles.add("第二单元");
		unitTitles.add("第三单元");
		unitTitles.add("第四单元");
		unitTitles.add("第五单元");
		unitTitles2.add("第一单元");
		unitTitles2.add("第二单元");
		unitTitles2.add("第三单元");
		unitTitles2.add("第四单元");
		unitTitles2.add("第五单元");
		unitTitles3.add("第一单元");
		unitTitles3.add("第二单元");
		unitTitles3.add("第三单元");
		unitTitles3.add("第四单元");
		unitTitles3.add("第五单元");
		// The lsls ids must exist in the main layout; otherwise findViewById returns null and the
		// setAdapter call on that view throws.
		listView1 = (ListView) this.findViewById(R.id.lsls1);
		listView2 = (ListView) this.findViewById(R.id.lsls2);
		listView3 = (ListView) this.findViewById(R.id.lsls3);
		listView3.setAdapter(new ArrayAdapter<String>(this,
				R.layout.item, unitTitles3));
		listView1.setAdapter(new ArrayAdapter<String>(this,
				R.layout.item, unitTitles));
		listView2.setAdapter(new ArrayAdapter<String>(this,
				R.layout.item, unitTitles2));
		listView4 = (ListView) this.findViewById(R.id.lsls4);
		listView5 = (ListView) this.findViewById(R.id.lsls5);
		listView6 = (ListView) this.findViewById(R.id.lsls6);
		listView4.setAdapter(new ArrayAdapter<String>(this,
				R.layout.item, unitTitles3));
		listView5.setAdapter(new ArrayAdapter<String>(this,
				R.layout.item, unitTitles));
		listView6.setAdapter(new ArrayAdapter<String>(this,
				R.layout.item, unitTitles2));
		listView7 = (ListView) this.findViewById(R.id.lsls7);
		listView8 = (ListView) this.findViewById(R.id.lsls8);
		listView9 = (ListView) this.findViewById(R.id.lsls9);
		listView7.setAdapter(new ArrayAdapter<String>(this,
				R.layout.item, unitTitles3));
		listView8.setAdapter(new ArrayAdapter<String>(this,
				R.layout.item, unitTitles));
		listView9.setAdapter(new ArrayAdapter<String>(this,
				R.layout.item, unitTitles2));
		listView10 = (ListView) this.findViewById(R.id.lsls10);
		listView11 = (ListView) this.findViewById(R.id.lsls11);
		listView10.setAdapter(new ArrayAdapter<String>(this,
				R.layout.item, unitTitles3));
		listView11.setAdapter(new ArrayAdapter<String>(this,
				R.layout.item, unitTitles));
		// First list, offset 0: for example, tapping the third row (position 2) stores "3" under
		// "s" and then opens bookitem.
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				switch (position) {
				case 0:
					bundle.putString("s", "1");

					break;
				case 1:
					bundle.putString("s", "2");

					break;
				case 2:
					bundle.putString("s", "3");

					break;
				case 3:
					bundle.putString("s", "4");

					break;
				case 4:
					bundle.putString("s", "5");

					break;
				// Not reached while the adapter has five titles. A sixth title would fall here and
				// reuse whatever "s" an earlier click left, or send no "s" at all on the first
				// click.
				default:
					break;
				}
				// Built after the switch, so the bundle already holds the key chosen for this row.
				Intent intent = new Intent(bookword.this,
						bookitem.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		// Offset 5: positions 0 to 4 become "6" to "10".
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				switch (position) {
				case 0:
					bundle.putString("s", "6");

					break;
				case 1:
					bundle.putString("s", "7");

					break;
				case 2:
					bundle.putString("s", "8");

					break;
				case 3:
					bundle.putString("s", "9");

					break;
				case 4:
					bundle.putString("s", "10");

					break;
				default:
					break;
				}
				Intent intent = new Intent(bookword.this,
						bookitem.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		// Offset 10: positions 0 to 4 become "11" to "15".
		listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				switch (position) {
				case 0:
					bundle.putString("s", "11");

					break;
				case 1:
					bundle.putString("s", "12");

					break;
				case 2:
					bundle.putString("s", "13");

					break;
				case 3:
					bundle.putString("s", "14");

					break;
				case 4:
					bundle.putString("s", "15");

					break;
				default:
					break;
				}
				Intent intent = new Intent(bookword.this,
						bookitem.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		// Offset 15: position 2, for example, gives 5*3+2+1 = 18, stored as "18".
		listView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				switch (position) {
				case 0:
					bundle.putString("s", "16");

					break;
				case 1:
					bundle.putString("s", "17");

					break;
				case 2:
					bundle.putString("s", "18");

					break;
				case 3:
					bundle.putString("s", "19");

					break;
				case 4:
					bundle.putString("s", "20");

					break;
				default:
					break;
				}
				Intent intent = new Intent(bookword.this,
						bookitem.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		// Offset 20: positions 0 to 4 become "21" to "25".
		listView5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				switch (position) {
				case 0:
					bundle.putString("s", "21");

					break;
				case 1:
					bundle.putString("s", "22");

					break;
				case 2:
					bundle.putString("s", "23");

					break;
				case 3:
					bundle.putString("s", "24");

					break;
				case 4:
					bundle.putString("s", "25");

					break;
				default:
					break;
				}
				Intent intent = new Intent(bookword.this,
						bookitem.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		// Offset 25: positions 0 to 4 become "26" to "30".
		listView6.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				switch (position) {
				case 0:
					bundle.putString("s", "26");

					break;
				case 1:
					bundle.putString("s", "27");

					break;
				case 2:
					bundle.putString("s", "28");

					break;
				case 3:
					bundle.putString("s", "29");

					break;
				case 4:
					bundle.putString("s", "30");

					break;
				default:
					break;
				}
				Intent intent = new Intent(bookword.this,
						bookitem.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		// Offset 30: positions 0 to 4 become "31" to "35".
		listView7.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				switch (position) {
				case 0:
					bundle.putString("s", "31");

					break;
				case 1:
					bundle.putString("s", "32");

					break;
				case 2:
					bundle.putString("s", "33");

					break;
				case 3:
					bundle.putString("s", "34");

					break;
				case 4:
					bundle.putString("s", "35");

					break;
				default:
					break;
				}
				Intent intent = new Intent(bookword.this,
						bookitem.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		// Offset 35: positions 0 to 4 become "36" to "40".
		listView8.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				switch (position) {
				case 0:
					bundle.putString("s", "36");

					break;
				case 1:
					bundle.putString("s", "37");

					break;
				case 2:
					bundle.putString("s", "38");

					break;
				case 3:
					bundle.putString("s", "39");

					break;
				case 4:
					bundle.putString("s", "40");

					break;
				default:
					break;
				}
				Intent intent = new Intent(bookword.this,
						bookitem.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		// Offset 40: positions 0 to 4 become "41" to "45".
		listView9.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				switch (position) {
				case 0:
					bundle.putString("s", "41");

					break;
				case 1:
					bundle.putString("s", "42");

					break;
				case 2:
					bundle.putString("s", "43");

					break;
				case 3:
					bundle.putString("s", "44");

					break;
				case 4:
					bundle.putString("s", "45");

					break;
				default:
					break;
				}
				Intent intent = new Intent(bookword.this,
						bookitem.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		// Offset 45: position 4, for example, gives 5*9+4+1 = 50, stored as "50".
		listView10.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				switch (position) {
				case 0:
					bundle.putString("s", "46");

					break;
				case 1:
					bundle.putString("s", "47");

					break;
				case 2:
					bundle.putString("s", "48");

					break;
				case 3:
					bundle.putString("s", "49");

					break;
				case 4:
					bundle.putString("s", "50");

					break;
				default:
					break;
				}
				Intent intent = new Intent(bookword.this,
						bookitem.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		// Last list, offset 50, giving "51" to "55". Keys stay unique across all lists only while
		// each list's range does not overlap any other's.
		listView11.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				switch (position) {
				case 0:
					bundle.putString("s", "51");

					break;
				case 1:
					bundle.putString("s", "52");

					break;
				case 2:
					bundle.putString("s", "53");

					break;
				case 3:
					bundle.putString("s", "54");

					break;
				case 4:
					bundle.putString("s", "55");

					break;
				default:
					break;
				}
				Intent intent = new Intent(bookword.this,
						bookitem.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

	}

}
