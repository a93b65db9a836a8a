/*
 * Runs a one-word-at-a-time vocabulary test for the unit type given by the "s" extra. A random row
 * of newbook.db's dic table supplies the shown word, phonetic and meaning. The cleaned word in
 * targetWord drives audio lookup, answer checks and the example and root lookup in dic3500.db.
 * Each new word starts in dictation mode, hiding word, phonetic and meaning while its recording
 * plays; without a recording, dictation is skipped. A separate overlay panel offers
 * listen-and-spell judging and speech checking, and the back key closes it first.
 */
package z.talent.gzyy;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;
import com.baidu.voicerecognition.android.ui.DialogRecognitionListener;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class wordtest extends AppCompatActivity {
    /**
     * Both databases are opened in onCreate and stay open for the activity's life, because the
     * click listeners query them again for each word.
     */
    SQLiteDatabase wordDb, dictDb;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * targetWord is the current word with every △ removed; audio paths, the dic3500 lookup and all
     * answer comparisons use it, while the word view keeps the unmodified text. unitType is the
     * type value every random draw filters on.
     */
    String targetWord, unitType, recognition_result = "";
    int unitIndex = 0;
    TextView word, phoneticView, example, sentenceView, root, mean, judgeText, hintView;//测试所有界面的内容
    Button nextButton, knowButton, unknownButton, playButton, check, voiceButton, listenButton, judgeConfirmButton, judgeAudioButton, scoreButton;
    LinearLayout dictationLayout;
    FrameLayout frameLayout;
    EditText wordInput, meaningInput, jcet;
    AssetManager assets;
    Typeface typeface;
    Cursor cursor;
    /**
     * One player is shared by all the play actions. Each one releases the previous instance before
     * creating its own, so only one recording plays at a time.
     */
    MediaPlayer player = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tbdccs);
        setc.setColor(this, getResources().getColor(android.R.color.holo_blue_light));
        //状态栏变色
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);//先设置 toolbar
        preferences = getSharedPreferences("rs", MODE_PRIVATE);
        editor = preferences.edit();
        //获取文本布局中的所有控件
        frameLayout = (FrameLayout) findViewById(R.id.fll);
        word = (TextView) findViewById(R.id.word);
        mean = (TextView) findViewById(R.id.mean);
        phoneticView = (TextView) findViewById(R.id.yb);
        nextButton = (Button) findViewById(R.id.bt);
        root = (TextView) findViewById(R.id.root);
        sentenceView = (TextView) findViewById(R.id.sen);
        knowButton = (Button) findViewById(R.id.zd);
        unknownButton = (Button) findViewById(R.id.bzd);
        playButton = (Button) findViewById(R.id.au);
        judgeText = (TextView) findViewById(R.id.jctv);
        jcet = (EditText) findViewById(R.id.jcet);
        judgeConfirmButton = (Button) findViewById(R.id.jcqr);
        judgeAudioButton = (Button) findViewById(R.id.jcau);
        listenButton = (Button) findViewById(R.id.lbt);
        voiceButton = (Button) findViewById(R.id.llbt);
        dictationLayout = (LinearLayout) findViewById(R.id.dcll);
        wordInput = (EditText) findViewById(R.id.txw);
        meaningInput = (EditText) findViewById(R.id.txm);
        check = (Button) findViewById(R.id.check);
        //以上是各种布局控件
        assets = getAssets();//Assets用来读取内置文件
        // For an extra of "3" the filter value is "dc3"; when the extra is absent, string
        // concatenation yields "dcnull".
        unitType = "dc" + getIntent().getStringExtra("s");//获取传递的type
        // The loaded font is applied to the phonetic view before each phonetic is shown.
        typeface = Typeface.createFromAsset(assets, "segoeui.ttf");//加载字体
        //获取数据库
        dictDb = SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/dic3500.db", null);//获取词典
        wordDb = SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/newbook.db", null);//所有测试用的单词都在这里
        // The column order fixes the indexes read below: 0 is the meaning, 1 the phonetic, 2 the
        // word. Ordering by RANDOM() makes the first row a random pick, so each draw is
        // independent and may repeat the current word.
        Cursor cs = wordDb.query("dic", new String[]{"ys", "yb", "yys"}, "type=?", new String[]{unitType}, null, null, "RANDOM()");//从dic数据表里随机查询释义、音标和单词
        // At least one row with this type is needed; on an empty result getString below throws and
        // onCreate fails.
        cs.moveToFirst();
        // A stored "△apple" becomes targetWord "apple", while the word view below still shows
        // "△apple".
        targetWord = cs.getString(2).replaceAll("△", "");//去掉△，用于词典查单词和播放音频
        //以上是筛选数据库的数据
        if (cs.getString(1) != null) {
            phoneticView.setTypeface(typeface);
            phoneticView.setText(Html.fromHtml(cs.getString(1)));
        } else {
            phoneticView.setText("");
        }
        word.setText(cs.getString(2));
        mean.setText(cs.getString(0));
        cs.close();
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int meaningMatched=0;
                String spellingResult,meaningResult;
                // Pattern.quote makes the typed meaning a literal, so the check is a plain
                // substring search: typing "fruit" against "n. apple; fruit" matches.
                Pattern pattern = Pattern.compile(Pattern.quote(meaningInput.getText().toString()));
                Matcher matcher = pattern.matcher(mean.getText().toString());
                if (matcher.find()){
                    meaningMatched=1;
                }
                // Spelling must match targetWord exactly, case included, and is compared without
                // the △ marks.
                if (targetWord.equals(wordInput.getText().toString())) {
                    spellingResult ="单词拼写正确";
                } else {
                    spellingResult ="单词拼写错误";
                }
                // An empty pattern matches at position 0 of any text, so the empty-input test is
                // what keeps a blank meaning from counting as correct.
                if (meaningMatched == 1 & !meaningInput.getText().toString().equals("")) {
                    meaningResult ="意思正确";
                } else {
                    meaningResult ="意思错误";
                }
                // The result dialog shows both verdicts, one per line.
                new AlertDialog.Builder(wordtest.this).setTitle("听写结果").setMessage(spellingResult+"\n"+meaningResult).show();
                // If dic3500 has no row for the word, or a column is null, a toast says so and the
                // sentence and root stay empty, not the previous word's.
                sentenceView.setText("");
                root.setText("");
                String sh = "SELECT * FROM word WHERE dc= ?";
                // Try-with-resources closes the cursor even when reading it throws. With no
                // matching row, moveToFirst fails and getString throws into the catch.
                try (Cursor cz = dictDb.rawQuery(sh, new String[]{targetWord})) {
                    cz.moveToFirst();
                    sentenceView.setText(Html.fromHtml(cz.getString(cz.getColumnIndex("jj"))));
                    root.setText(Html.fromHtml(cz.getString(cz.getColumnIndex("cg"))));
                    word.setVisibility(View.VISIBLE);// 出现单词和意思
                    phoneticView.setVisibility(View.VISIBLE);
                    wordInput.setVisibility(View.GONE);
                    meaningInput.setVisibility(View.GONE);
                    check.setVisibility(View.GONE);
                    sentenceView.setVisibility(View.VISIBLE);
                    root.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Toast.makeText(wordtest.this, "没查询到例句和词根", 500).show();
                }
                // These lines run whether or not the lookup succeeded, so the answer is always
                // revealed after checking.
                word.setVisibility(View.VISIBLE);// 出现单词和意思
                phoneticView.setVisibility(View.VISIBLE);
                mean.setVisibility(View.VISIBLE);
                wordInput.setVisibility(View.GONE);
                meaningInput.setVisibility(View.GONE);
                check.setVisibility(View.GONE);
                sentenceView.setVisibility(View.VISIBLE);
                root.setVisibility(View.VISIBLE);
            }
        });
        // The dictation layout is set up before the audio is opened so that, if opening or playing
        // fails, the catch can undo it.
        try {
            wordInput.setVisibility(View.VISIBLE);//启进来就听写
            meaningInput.setVisibility(View.VISIBLE);
            check.setVisibility(View.VISIBLE);
            mean.setVisibility(View.INVISIBLE);
            word.setVisibility(View.INVISIBLE);
            phoneticView.setVisibility(View.INVISIBLE);
            if (player != null) {
                player.release();
            }
            // Recordings are found by name, so targetWord "apple" loads "audio/apple.mp3"; a
            // missing asset throws into the catch.
            AssetFileDescriptor fd = assets.openFd("audio/" + targetWord + ".mp3");//获取文件描述
            player = new MediaPlayer();
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            player.prepare();
            player.start();
        } catch (Exception e) {
            Toast.makeText(wordtest.this, "这单词真没读音,没得听写", 500).show();
            // Without a recording dictation cannot work, so the inputs go away and the word and
            // phonetic are shown while the meaning stays hidden.
            wordInput.setVisibility(View.GONE);
            meaningInput.setVisibility(View.GONE);
            check.setVisibility(View.GONE);
            mean.setVisibility(View.INVISIBLE);
            word.setVisibility(View.VISIBLE);
            phoneticView.setVisibility(View.VISIBLE);
        }
        // Replays the current word's recording on demand, replacing the shared player.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (player != null) {
                        player.release();
                    }
                    AssetFileDescriptor fd = assets.openFd("audio/" + targetWord + ".mp3");//获取文件描述
                    player = new MediaPlayer();
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                    player.prepare();
                    player.start();
                } catch (Exception e) {
                    Toast.makeText(wordtest.this, "这单词真没读音", 500).show();
                }
            }
        });
        // Reveals the answer without looking up the example sentence and root.
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                word.setVisibility(View.VISIBLE);// 出现单词和意思
                phoneticView.setVisibility(View.VISIBLE);
                wordInput.setVisibility(View.GONE);
                meaningInput.setVisibility(View.GONE);
                check.setVisibility(View.GONE);
                mean.setVisibility(View.VISIBLE);
            }
        });
        unknownButton.setOnClickListener(new View.OnClickListener() {//显示单词和词根
            @Override
            public void onClick(View view) {
                word.setVisibility(View.VISIBLE);// 出现单词和意思
                phoneticView.setVisibility(View.VISIBLE);
                mean.setVisibility(View.VISIBLE);
                wordInput.setVisibility(View.GONE);
                meaningInput.setVisibility(View.GONE);
                check.setVisibility(View.GONE);
                // Same reveal and dic3500 lookup as the check button, without scoring any input;
                // clearing first keeps the previous word's sentence and root from showing if the
                // lookup fails.
                sentenceView.setText("");
                root.setText("");
                String sh = "SELECT * FROM word WHERE dc= ?";
                try (Cursor cz = dictDb.rawQuery(sh, new String[]{targetWord})) {
                    cz.moveToFirst();
                    sentenceView.setText(Html.fromHtml(cz.getString(cz.getColumnIndex("jj"))));
                    root.setText(Html.fromHtml(cz.getString(cz.getColumnIndex("cg"))));
                    word.setVisibility(View.VISIBLE);// 出现单词和意思
                    phoneticView.setVisibility(View.VISIBLE);
                    wordInput.setVisibility(View.GONE);
                    meaningInput.setVisibility(View.GONE);
                    check.setVisibility(View.GONE);
                    sentenceView.setVisibility(View.VISIBLE);
                    root.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Toast.makeText(wordtest.this, "没查询到例句和词根", 500).show();
                }
                word.setVisibility(View.VISIBLE);// 出现单词和意思
                phoneticView.setVisibility(View.VISIBLE);
                mean.setVisibility(View.VISIBLE);
                wordInput.setVisibility(View.GONE);
                meaningInput.setVisibility(View.GONE);
                check.setVisibility(View.GONE);
                sentenceView.setVisibility(View.VISIBLE);
                root.setVisibility(View.VISIBLE);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the judge panel so its last verdict does not carry over to the new word.
                // Sentence and root are hidden here and refilled only on the next reveal.
                judgeText.setText("");
                jcet.setText("");
                sentenceView.setVisibility(View.INVISIBLE);//隐藏句子根词
                root.setVisibility(View.INVISIBLE);
                // Same random draw as onCreate, reading ys, yb and yys at indexes 0 to 2.
                Cursor cs = wordDb.query("dic", new String[]{"ys", "yb", "yys"}, "type=?", new String[]{unitType}, null, null, "RANDOM()");//从dic数据表里随机查询释义、音标和单词
                cs.moveToFirst();
                // targetWord is replaced before the audio lookup below, which depends on it.
                targetWord = cs.getString(2).replaceAll("△", "");//去掉△，用于词典查单词和播放音频
                if (cs.getString(1) != null) {
                    phoneticView.setTypeface(typeface);
                    phoneticView.setText(Html.fromHtml(cs.getString(1)));
                } else {
                    phoneticView.setText("");
                }
                word.setText(cs.getString(2));
                mean.setText(cs.getString(0));
                cs.close();
                // These show the word and phonetic as the fallback state; the try block below
                // hides them again when the recording can be played.
                mean.setVisibility(View.INVISIBLE);
                word.setVisibility(View.VISIBLE);
                phoneticView.setVisibility(View.VISIBLE);
                // Old answers are cleared so the next check compares only what is typed for this
                // word.
                wordInput.setText("");
                meaningInput.setText("");
                try {
                    wordInput.setVisibility(View.VISIBLE);//进入听写
                    meaningInput.setVisibility(View.VISIBLE);
                    check.setVisibility(View.VISIBLE);
                    mean.setVisibility(View.INVISIBLE);
                    word.setVisibility(View.INVISIBLE);
                    phoneticView.setVisibility(View.INVISIBLE);
                    if (player != null) {
                        player.release();
                    }
                    AssetFileDescriptor fd = assets.openFd("audio/" + targetWord + ".mp3");//获取文件描述
                    player = new MediaPlayer();
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                    player.prepare();
                    player.start();
                } catch (Exception e) {
                    Toast.makeText(wordtest.this, "这单词真没读音", 500).show();
                    mean.setVisibility(View.INVISIBLE);
                    word.setVisibility(View.VISIBLE);
                    phoneticView.setVisibility(View.VISIBLE);
                    wordInput.setVisibility(View.GONE);
                    meaningInput.setVisibility(View.GONE);
                    check.setVisibility(View.GONE);
                }
            }
        });


        //听和判断下
        judgeAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same playback as the play button, sharing the one player, so the judge panel
                // hears the current word.
                try {
                    if (player != null) {
                        player.release();
                    }
                    AssetFileDescriptor fd = assets.openFd("audio/" + targetWord + ".mp3");//获取文件描述
                    player = new MediaPlayer();
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                    player.prepare();
                    player.start();
                } catch (Exception e) {
                    Toast.makeText(wordtest.this, "这单词真没读音", 500).show();
                }
            }
        });
        judgeConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The judge verdict is an exact, case-sensitive match. Either way the correct
                // spelling is shown, green when it matched and red when not.
                String typed = jcet.getText().toString();
                if (typed.equals(targetWord)) {
                    judgeText.setTextColor(Color.GREEN);
                    judgeText.setText(targetWord);
                } else {
                    judgeText.setTextColor(Color.RED);
                    judgeText.setText(targetWord);
                }

            }
        });

        //听写测试
        listenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swapping the button for the panel is undone by the back key in onKeyDown.
                listenButton.setVisibility(View.GONE);
                dictationLayout.setVisibility(View.VISIBLE);
            }
        });
        dictationLayout.setOnTouchListener(new View.OnTouchListener() {//禁止点击上面的主界面
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch that reaches the panel keeps it from falling through to
                // the test views beneath it.
                return true;//不向下传递
            }
        });
        voiceButton.setOnClickListener(new View.OnClickListener() {//百度语音识别
            @Override
            public void onClick(View view) {
                // The recognizer settings go in a Bundle handed to the dialog; the language entry
                // asks for British English recognition.
                Bundle params = new Bundle();
                //api map like:{open_api_key=xxxx, open_secret_key=xxxx}
                params.putString("open_api_key", "YOUR_API_KEY");
                params.putString("open_secret_key", "YOUR_SECRET_KEY");
                // show help
                params.putString("BaiduASRDigitalDialog_tips", "BaiduASRDigitalDialog_showHelp");
                // 识别语言
                params.putString("language", "en-GB");
                // choose a theme
                params.putInt("BaiduASRDigitalDialog_theme", 16777219);

                BaiduASRDigitalDialog mDialog = new BaiduASRDigitalDialog(wordtest.this, params);
                DialogRecognitionListener mRecognitionListener = new DialogRecognitionListener() {

                    @Override
                    public void onResults(Bundle results) {
                        // A null bundle or an empty list leaves the screen unchanged. Only the
                        // first candidate is compared, exactly and case-sensitively, with
                        // targetWord.
                        ArrayList<String> rs = results != null ? results.getStringArrayList("results_recognition") : null;
                        if (rs != null && rs.size() > 0) {
                            // recognition_result keeps the last top candidate between attempts.
                            recognition_result = rs.get(0);
                            if (recognition_result.equals(targetWord)) {
                                new AlertDialog.Builder(wordtest.this)
                                        .setTitle("读音结果")
                                        .setMessage("读音很棒哦")
                                        .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            } else {
                                new AlertDialog.Builder(wordtest.this)
                                        .setTitle("读音结果")
                                        .setMessage("读音还不行哦，得多练")
                                        .setPositiveButton("恩恩", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        }
                    }
                };
                mDialog.setDialogRecognitionListener(mRecognitionListener);
                mDialog.show();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the panel is open only closes it and brings the listen button back, returning
        // false without calling super; back with the panel gone finishes the activity. Other keys,
        // and a panel that is merely INVISIBLE, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && dictationLayout.getVisibility() == View.VISIBLE && event.getAction() == KeyEvent.ACTION_DOWN) {
            dictationLayout.setVisibility(View.GONE);
            listenButton.setVisibility(View.VISIBLE);
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && dictationLayout.getVisibility() == View.GONE && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
