/*
 * Shows one resource's detail page. The title, body, donation line and download line come from
 * intent extras. The body is styled with spans described by bdxz records fetched from Bmob.
 * onCreate reads the extras, binds the views, and starts an asynchronous query for records whose
 * lb equals the "oid" extra. Each record supplies a start offset, an end offset and a one-letter
 * style code, which are applied to spannableText. The body view gets its text only inside the
 * success branch of that callback, so a failed query leaves it empty. The back key finishes the
 * activity directly.
 */
package z.talent.gzyy;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.ArrayList;
import java.util.List;

/*
  查看资源详细内容以及相关操作

 */


public class xq extends AppCompatActivity {

    TextView xbView, contentView, titleView, downloadView, shareView, donateView, linkView, wechatView, weiboView;
    String linkText, categoryId, itemId, downloadText, shareText, alipayAccount, titleText, weiboText, xbText,contentText;
    ScrollView scrollContainer;
    ImageView coverView;
    String imageUrl;
    SpannableStringBuilder spannableText;

    List<String> tagList = new ArrayList<>();
    List<String> ljList = new ArrayList<>();
    List<String> aList = new ArrayList<>();

    /**
     * Same "rs" preferences file that zw reads its "zwurl" base from.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // FLAG_TRANSLUCENT_STATUS exists from API 19 on, hence the version check.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.xqq);

        alipayAccount=getIntent().getStringExtra("zfb");
        contentText=getIntent().getStringExtra("xq");
        imageUrl = getIntent().getStringExtra("img");
        titleText=getIntent().getStringExtra("title");
        categoryId = getIntent().getStringExtra("oid");
        // A missing "lj" extra makes this text read "下载链接:null", because concatenating null yields
        // "null".
        downloadText = "下载链接:"+getIntent().getStringExtra("lj");

        wechatView = (TextView) findViewById(R.id.wx);
        weiboView = (TextView) findViewById(R.id.wb);
        contentView = (TextView) findViewById(R.id.qq);
        donateView = (TextView) findViewById(R.id.dh);
        linkView = (TextView) findViewById(R.id.lx);
        xbView = (TextView) findViewById(R.id.xb);
        downloadView = (TextView) findViewById(R.id.sr);
        shareView = (TextView) findViewById(R.id.sx);
        coverView = (ImageView) findViewById(R.id.iv);
        scrollContainer = (ScrollView) findViewById(R.id.ll);

        prefs = getSharedPreferences("rs", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        BitmapFactory.Options bos = new BitmapFactory.Options();
        bos.inSampleSize = 10;
        bos.inJustDecodeBounds = true;


        // The "xq" extra must be non-null, since the builder reads the length of the text it is
        // given.
        spannableText = new SpannableStringBuilder(contentText);

        String imageExtra=getIntent().getStringExtra("img");
        if(imageExtra!=null){
            BmobFile bm=new BmobFile();
            bm.setUrl(getIntent().getStringExtra("img"));
        }


        titleView = (TextView) findViewById(R.id.xm);
        titleView.setText(titleText);




        //将富文本框所存数据格式化显示
        BmobQuery<bdxz> bq = new BmobQuery<>();
        bq.addWhereEqualTo("lb", categoryId);
        // Lets up to 5000 span records come back in one response.
        bq.setLimit(5000);
        bq.findObjects(new FindListener<bdxz>() {
            @Override
            public void done(List<bdxz> list, BmobException e) {
                if (e == null) {
                    for (bdxz span : list) {
                        // km and qq are the span's start and end offsets. They must be numeric and
                        // satisfy 0 <= start <= end <= text length, otherwise parseInt or setSpan
                        // throws.
                        int start = Integer.parseInt(span.getkm());
                        int end = Integer.parseInt(span.getqq());
                        String style = span.getlj();
                        // Codes a to d set blue, green, yellow and red text; e underlines; f
                        // strikes through; g doubles the size; h italicises. Any other code is
                        // skipped.
                        switch (style) {
                            case "a": spannableText.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                break;
                            case "b":spannableText.setSpan(new ForegroundColorSpan(Color.GREEN), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                break;
                            case "c":spannableText.setSpan(new ForegroundColorSpan(Color.YELLOW), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                break;
                            case "d":spannableText.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                break;
                            case "e":
                                spannableText.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                break;
                            case "f":
                                spannableText.setSpan(new StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                break;
                            case "g":
                                spannableText.setSpan(new RelativeSizeSpan(2.0f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                break;
                            case "h":
                                spannableText.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                break;

                        }

                    }
                    // Set once, after every span has been applied, so the view shows all the
                    // styles at once.
                    contentView.setText(spannableText);
                }
            }
        });

        // A null "zfb" extra shows as the text "null" after the prompt.
        donateView.setText("觉得资料不错，捐赠上传者支付宝" + alipayAccount);
        downloadView.setText(downloadText);

        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                Dialog dd=new Dialog(xq.this);
                View v= LayoutInflater.from(xq.this).inflate(R.layout.aaa,null);
                ImageView view=(ImageView)v.findViewById(R.id.iv1);
                String imageExtra=getIntent().getStringExtra("img");
                // The dialog is shown only when an "img" extra was passed in.
                if(imageExtra!=null){
                    BmobFile bm=new BmobFile();
                    bm.setUrl(getIntent().getStringExtra("img"));
                    dd.setContentView(v);
                    dd.show();
                }

            }


        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // On a back-key press the activity finishes, and returning true stops the default back
        // handling.
        if ((keyCode == event.KEYCODE_BACK) &&
                (event.getAction() == event.ACTION_DOWN)) {
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;

    }

}
