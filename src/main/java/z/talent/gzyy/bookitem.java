/*
 * Each of the three buttons starts a different screen through open. open copies the "s" extra this
 * activity received into a new bundle, so word, passage and wordtest all see the same value.
 */
package z.talent.gzyy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

/**
 * 人教版一个单元的菜单：单词、课文、听写，都把 bookword 传来的 "s" 传下去。
 */
public class bookitem extends AppCompatActivity {
	Button word;
	Button passage;
	Button test;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worditem);
		setc.setColor(this, getResources().getColor(
				android.R.color.holo_blue_light));
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		word = (Button) findViewById(R.id.word);
		passage = (Button) findViewById(R.id.passage);
		test = (Button) findViewById(R.id.wordtest);
		word.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				open(word.class);
			}
		});
		passage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				open(passage.class);
			}
		});
		test.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				open(wordtest.class);
			}
		});
	}

	/**
	 * Takes the target activity class so that the three click handlers share one way of forwarding
	 * "s".
	 */
	void open(Class<?> screen) {
		Bundle bundle = new Bundle();
		// If the incoming intent has no "s", null is stored and passed on unchanged.
		bundle.putString("s", getIntent().getStringExtra("s"));
		Intent intent = new Intent(bookitem.this, screen);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
