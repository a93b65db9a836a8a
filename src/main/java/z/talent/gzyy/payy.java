/*
 * Reads zll, which and what from the intent, then shows the matching QR code and text. On 我已付款 it
 * asks Billing.paid whether payment for zll by that method has arrived, and only then stores the
 * purchase. A video category goes into spk.db, which Recyclerad03 checks before opening videos.
 * Anything else goes into down.db's source table with its link.
 */
package z.talent.gzyy;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import standin.Billing;

// 付款：which 为 zfb(支付宝) 或 wx(微信)；到账后记下所买的东西，what 为 zlxz(资料，zll 名称 ljjj 链接) 或 sp(视频，zll 分类)
public class payy extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zfy);
        setc.setColor(this, getResources().getColor(android.R.color.holo_blue_light));
        final String zll = getIntent().getStringExtra("zll");
        final String which = getIntent().getStringExtra("which");
        final String what = getIntent().getStringExtra("what");
        // Any value of which other than "zfb" is shown as 微信, with the wxz QR image.
        String way = which.equals("zfb") ? "支付宝" : "微信";
        setTitle(way + "付款");
        ((ImageView) findViewById(R.id.iv)).setImageResource(which.equals("zfb") ? R.drawable.zfz : R.drawable.wxz);
        ((TextView) findViewById(R.id.tv)).setText("购买：" + Html.fromHtml(zll) + "\n请打开" + way + "扫一扫，扫描下方二维码付款，付款后点击“我已付款”");
        Button bt = (Button) findViewById(R.id.bt);
        bt.setText("我已付款");
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Billing.paid(which, zll)) {
                    Toast.makeText(payy.this, "还没有收到付款，请付款后再点击", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any value of what other than "sp" is treated as a material purchase.
                if (what.equals("sp")) {
                    SQLiteDatabase sql = openOrCreateDatabase(getFilesDir() + "/spk.db", MODE_PRIVATE, null);
                    // The table is created on the first video purchase. Buying the same category
                    // again adds a duplicate row, and Recyclerad03's count check still treats it
                    // as bought.
                    sql.execSQL("CREATE TABLE IF NOT EXISTS spk(name)");
                    sql.execSQL("INSERT INTO spk VALUES (?)", new Object[]{zll});
                } else {
                    SQLiteDatabase sql = openOrCreateDatabase(getFilesDir() + "/down.db", MODE_PRIVATE, null);
                    ContentValues cv = new ContentValues();
                    cv.put("name", zll);
                    cv.put("lj", getIntent().getStringExtra("ljjj"));
                    sql.insert("source", null, cv);
                }
                Toast.makeText(payy.this, "购买成功！", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
