/*
 * Shows four buttons, and each click opens another screen, passing on a value read from the intent
 * that started this one. The word, txcs and test buttons forward the "unit" extra to wordbsb,
 * txcsbs and wordtestbs. The passage button forwards the "s" extra to the passage screen instead.
 * Each handler reads the extra when the button is pressed, not during onCreate.
 */
package z.talent.gzyy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

public class bookitembs extends AppCompatActivity {
	Button word;
	Button passage;
	Button test;
	Button txcs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worditembs);
		// Passes this activity and the framework holo_blue_light colour to setc.setColor before
		// the toolbar is set up.
		setc.setColor(this, getResources().getColor(
				android.R.color.holo_blue_light));
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// 将创建的Toolbar设置成Activity的Toolbar
		setSupportActionBar(toolbar);
		word = (Button) findViewById(R.id.word);
		passage = (Button) findViewById(R.id.passage);
		test = (Button) findViewById(R.id.wordtest);
		txcs = (Button) findViewById(R.id.wordcs);
		word.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// If the starting intent has no "unit" extra, getStringExtra returns null and null
				// is stored under "unit", so the next screen gets no usable unit value.
				bundle.putString("unit", getIntent().getStringExtra("unit"));
				Intent intent = new Intent(bookitembs.this, wordbsb.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		txcs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("unit", getIntent().getStringExtra("unit"));
				Intent intent = new Intent(bookitembs.this, txcsbs.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		passage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Only this button forwards "s" rather than "unit", so the starting intent needs
				// both keys for every button to pass a value on.
				bundle.putString("s", getIntent().getStringExtra("s"));
				Intent intent = new Intent(bookitembs.this, passage.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		test.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("unit", getIntent().getStringExtra("unit"));
				Intent intent = new Intent(bookitembs.this, wordtestbs.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
}
