/*
 * A textbook chooser screen. After setting a toolbar title, it binds four buttons whose clicks
 * each open a different list activity. Each click starts a new Intent carrying no extras, so each
 * target activity decides what to show on its own.
 */
package z.talent.gzyy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

public class sbitem extends AppCompatActivity {

    Button bookwordButton; Button unitListButton; Button newJinButton; Button waiyanButton;Button scanButton;
    Button vocabularyButton; Button listButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sbitem);
        setc.setColor(this, getResources().getColor(android.R.color.holo_blue_light));
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("选择课本教材");
        setSupportActionBar(toolbar);

        // Only the buttons with ids bt1, bt2, bt3 and bt5 are looked up. Changing those ids in the
        // layout would make these lookups return null, and setting the listeners would then fail.
        bookwordButton = (Button)findViewById(R.id.bt1); unitListButton = (Button)findViewById(R.id.bt2);
        newJinButton = (Button)findViewById(R.id.bt3); waiyanButton = (Button)findViewById(R.id.bt5);

        // Each listener starts its activity on top of this one, so the back button returns here.
        bookwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(sbitem.this, bookword.class); startActivity(in);
            }
        });
        unitListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(sbitem.this, bddyi.class); startActivity(in);
            }
        });
        newJinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(sbitem.this, newjinlistbook.class); startActivity(in);
            }
        });
        waiyanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(sbitem.this, waiyanlistbook.class); startActivity(in);
            }
        });
    }
}
