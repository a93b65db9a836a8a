package z.talent.gzyy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

// 主界面：底部一排标签，各自显示一个页面
public class MainActivity01 extends AppCompatActivity {
    static final String[] TITLES = {"首页"};
    final Fragment[] pages = {new mf1()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main01);
        LinearLayout tabs = (LinearLayout) findViewById(R.id.tabs);
        for (int i = 0; i < pages.length; i++) {
            final Fragment page = pages[i];
            Button tab = new Button(this);
            tab.setText(TITLES[i]);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, page).commit();
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, pages[0]).commit();
    }
}
