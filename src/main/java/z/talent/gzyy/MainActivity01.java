/*
 * Builds the home screen by adding one equal-width button per entry of pages to the tabs bar.
 * Clicking a button swaps that fragment into the container, and the first page is shown at start.
 * The options menu is filled from MENU, and each item opens the activity at the same index in
 * SCREENS, so TITLES must line up with pages and MENU with SCREENS.
 */
package z.talent.gzyy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

// 主界面：底部一排标签，各自显示一个页面；菜单打开搜资料、学习资源与更多
public class MainActivity01 extends AppCompatActivity {
    static final String[] TITLES = {"首页", "学习", "听力", "动态", "资料"};
    /**
     * Each fragment is created once per activity and reused, so switching back to a tab puts the
     * same object into the container again.
     */
    final Fragment[] pages = {new mf1(), new study(), new listen(), new ListFrangment(), new f5()};
    static final String[] MENU = {"搜资料", "学习资源", "更多"};
    static final Class<?>[] SCREENS = {serch.class, zyj.class, more.class};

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
            // Width 0 with weight 1 splits the bar evenly; with five tabs, each takes a fifth of
            // the width.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, pages[0]).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < MENU.length; i++) {
            // The item id is set to the index i, and onOptionsItemSelected uses that id directly
            // as an index into SCREENS.
            menu.add(0, i, i, MENU[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, SCREENS[item.getItemId()]));
        return true;
    }
}
