/*
 * Pressing start stores "helpo" = "yes" in the "rs" preferences and opens MainActivity01 with
 * extra "what" = "1". It then finishes, so back does not return here.
 */
package z.talent.gzyy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

// 首次使用说明，看过后不再出现
public class help extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences("rs", MODE_PRIVATE).edit();
                editor.putString("helpo", "yes");
                // commit writes synchronously, so the flag is on disk before the main screen
                // starts.
                editor.commit();
                Intent intent = new Intent(help.this, MainActivity01.class);
                intent.putExtra("what", "1");
                startActivity(intent);
                finish();
            }
        });
    }
}
