/*
 * Serves as a home menu. onCreate sets the layout, passes the light holo blue colour and this
 * activity to setc.setColor, and gives each of five buttons a click handler that starts one other
 * activity with an explicit intent.
 */
package z.talent.gzyy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class english3500 extends AppCompatActivity{
	Button browseButton;
	Button randomWordsButton;
	Button openListButton;
	Button bookmarkButton;
	Button essayButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.english3500);
		setc.setColor(this, getResources().getColor(
				android.R.color.holo_blue_light));
		essayButton = (Button)findViewById(R.id.yyzw);
		browseButton = (Button)findViewById(R.id.bt1);
		randomWordsButton = (Button)findViewById(R.id.bt2);
		openListButton = (Button)findViewById(R.id.li);
		bookmarkButton = (Button)findViewById(R.id.sc);
		// None of these handlers calls finish, so going back from any opened screen returns to
		// this menu.
		browseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent in = new Intent(english3500.this, zdc.class);
				startActivity(in);
			}
		});
		// The list button goes through li(), while the other buttons build their intent inline.
		openListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				li();
			}
		});
		bookmarkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent t = new Intent(english3500.this, scbook.class);
				startActivity(t);
			}
		});
		randomWordsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent in = new Intent(english3500.this, dc.class);
				startActivity(in);
			}
		});
		essayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(english3500.this, zw.class));
			}
		});
	}
	/**
	 * Starts li on top of this menu with an explicit intent.
	 */
	public void li() {
		Intent t = new Intent(this, li.class);
		startActivity(t);
	}
}
