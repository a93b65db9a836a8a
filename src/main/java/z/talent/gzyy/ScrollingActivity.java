/*
 * Shows the material library as a tabbed pager: each entry of pages is one tab, titled by the
 * string at the same index in titles. The TabLayout is tied to the ViewPager so that swiping and
 * tapping stay in step. Before the pager is set up, down() makes sure the purchase table exists in
 * down.db with its points row.
 */
package z.talent.gzyy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

// 高中资料库：每个分类一页
public class ScrollingActivity extends AppCompatActivity {
    final String[] titles = {"试题试卷", "课本录音", "生物", "历史", "政治", "地理", "更多"};
    final Fragment[] pages = {new ListFrangment01(), new ListFrangment1(), new ListFrangment8(), new ListFrangment9(),
            new ListFrangment10(), new ListFrangment11(), new ListFrangment12()};

    //已购买的资料，和积分账号（lj为"0"即未设置）
    static void down(Context context) {
        SQLiteDatabase sql = context.openOrCreateDatabase(context.getFilesDir() + "/down.db", MODE_PRIVATE, null);
        // The columns have no declared types, so name and lj accept any value; payy later inserts
        // purchased material into this same table.
        sql.execSQL("CREATE TABLE IF NOT EXISTS source(name, lj)");
        // The WHERE NOT EXISTS guard inserts the points row only the first time, so calling down()
        // on every start still leaves exactly one such row.
        sql.execSQL("INSERT INTO source SELECT ?, ? WHERE NOT EXISTS (SELECT * FROM source WHERE name = ?)",
                new Object[]{"高中资料库积分", "0", "高中资料库积分"});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scrolling);
        setTitle("高中资料库");
        setc.setColor(this, getResources().getColor(android.R.color.holo_blue_light));
        down(this);
        ViewPager pager = (ViewPager) findViewById(R.id.vp);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }
}
