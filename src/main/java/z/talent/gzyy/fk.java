/*
 * Sends the text in et to the backend through bdxz.save. The button is disabled while the save is
 * in flight and re-enabled only if the save fails.
 */
package z.talent.gzyy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

// 意见反馈：反馈像评论一样存成一条 bdxz 记录，lb 为 "fk"，km 为反馈内容
public class fk extends AppCompatActivity {
    EditText et;
    Button bt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fk);
        setc.setColor(this, getResources().getColor(android.R.color.holo_blue_light));
        setTitle("意见反馈");
        et = (EditText) findViewById(R.id.et);
        bt = (Button) findViewById(R.id.bt);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed only for this check, which rejects input made of spaces; the
                // untrimmed text is what gets saved.
                if (et.getText().toString().trim().length() == 0) {
                    Toast.makeText(fk.this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                bdxz bd = new bdxz();
                bd.setlb("fk");
                bd.setkm(et.getText().toString());
                // Disabled before the asynchronous save so that repeated taps cannot send the same
                // feedback twice. Success finishes the activity, and failure restores the button
                // for a retry.
                bt.setEnabled(false);
                bd.save(new SaveListener<String>() {
                    @Override
                    public void done(String s, BmobException e) {
                        if (e == null) {
                            Toast.makeText(fk.this, "反馈成功，谢谢你的建议！", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            bt.setEnabled(true);
                            Toast.makeText(fk.this, "网络出错", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
