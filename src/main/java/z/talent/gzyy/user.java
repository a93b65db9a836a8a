/*
 * Shows the user's points account by linking an id stored on the device to remote Bmob records of
 * type bdxz. onCreate reads the id from the "source" table of down.db in the app files directory.
 * It then queries remote records whose lx equals that id and shows the km value of the newest one
 * as the balance. One dialog registers or switches the id, another redeems a code by looking up a
 * record by dh, and a third shows payment instructions. Redemption passes its work to
 * messageHandler through message 3 and the shared pointsToAdd field, which must be set before the
 * message is sent.
 */
package z.talent.gzyy;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import java.io.FileOutputStream;
import java.util.List;

/**
 * bdxz records play two roles here: account rows matched on lx, with their balance in km, and code
 * rows matched on dh, with the points to grant in km and lx set to "false" once spent.
 */
public class user extends AppCompatActivity {
    Button refreshButton;
    String statusText;
    int extra;
    TextView pointsView,idView,idChangeView;
    Button redeemButton,materialsButton,buyPointsButton;//按钮
    Button exitButton;
    /**
     * Holds the points copied from a redemption-code record in the redeem callback, and
     * messageHandler reads it later when it adds them to the account; it must be a numeric string
     * that Integer.parseInt accepts.
     */
    String pointsToAdd;//加上去的积分


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        /*沉浸*/
        setc.setColor(this, getResources().getColor(android.R.color.holo_blue_light));
        /*一堆按钮*/

        exitButton = (Button) findViewById(R.id.exit);
        materialsButton = (Button) findViewById(R.id.zl);
        refreshButton = (Button) findViewById(R.id.re);
        redeemButton = (Button) findViewById(R.id.dh);
        buyPointsButton = (Button) findViewById(R.id.get);
        pointsView = (TextView) findViewById(R.id.jfmsg);
        idView = (TextView) findViewById(R.id.ihd);
        idChangeView=(TextView)findViewById(R.id.chid);
        // Called before the local database below is opened and read.
        ScrollingActivity.down(this);
        // The same path and flags are reopened wherever the id is read or written, so every caller
        // works on the same "source" table.
        SQLiteDatabase sql = openOrCreateDatabase(getFilesDir() + "/down.db", MODE_WORLD_READABLE | MODE_WORLD_WRITEABLE, null);
        // Only the row with the fixed name is read; its lj column holds the user's id, and "0"
        // marks that no id has been set yet.
        Cursor cursor = sql.rawQuery("SELECT * FROM source WHERE name= ?", new String[]{"高中资料库积分"});
        // moveToFirst positions the cursor on that row; the getString calls below need the row to
        // exist.
        cursor.moveToFirst();
        // The id is compared as text, so only the exact string "0" counts as unset.
        if (cursor.getString(cursor.getColumnIndex("lj")).equals("0")) {
            idView.setText("当前id未设置，点击右侧更换id注册id");
        } else {
            idView.setText("当前id:" + cursor.getString(cursor.getColumnIndex("lj")));
            BmobQuery<bdxz> bq1 = new BmobQuery<>();
            // Sorting on -createdAt puts the newest record for this id first, and the balance is
            // always taken from index 0; the limit of 3 caps how many records are fetched.
            bq1.order("-createdAt");
            bq1.addWhereEqualTo("lx", cursor.getString(cursor.getColumnIndex("lj")));
            bq1.setLimit(3);
            bq1.findObjects(new FindListener<bdxz>() {
                @Override
                public void done(List<bdxz> list, BmobException e) {
                    if (e == null) {
                        // km is stored as a string; parsing it and then joining it with ""
                        // normalises it, so a stored "050" is shown as 50.
                        pointsView.setText("" + Integer.parseInt(list.get(0).getkm()));
                    } else {
                        Toast.makeText(user.this, "网络出错", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }







        // Tapping the id text does nothing; the id is changed through the view next to it.
        idView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        /*点击更换或者注册*/
        idChangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A plain Dialog with the zfbch layout supplies the input field whose text becomes
                // the new id.
                Dialog dd = new Dialog(user.this);
                View view1 = LayoutInflater.from(user.this).inflate(R.layout.zfbch, null);
                Button bt = (Button) view1.findViewById(R.id.bt);
                TextView tv = (TextView) view1.findViewById(R.id.tv);
                EditText et = (EditText) view1.findViewById(R.id.et);
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                            // Registration check: any remote record whose lx equals the typed text
                            // means the id already exists.
                            BmobQuery<bdxz> bq1 = new BmobQuery<>();
                            bq1.order("-createdAt");
                            bq1.addWhereEqualTo("lx",et.getText().toString());
                            bq1.setLimit(3);
                /*查询积分相关id*/
                            bq1.findObjects(new FindListener<bdxz>() {
                                @Override
                                public void done(List<bdxz> list, BmobException e) {
                                    if (e == null) {
                                        // No match means a new id, so a record is created with 0
                                        // points; the id is stored on the device only after the
                                        // save succeeds, and a failed save leaves the local id
                                        // unchanged without any message.
                                        if(list.size()<1){
                                            bdxz bb=new bdxz();
                                            bb.setlx(et.getText().toString());
                                            bb.setkm("0");
                                            bb.save(new SaveListener<String>() {
                                                @Override
                                                public void done(String s, BmobException e) {
                                                    if(e==null){
                                                        Toast.makeText(user.this, "注册成功", Toast.LENGTH_SHORT).show();
                                                        SQLiteDatabase sql = openOrCreateDatabase(getFilesDir() + "/down.db", MODE_WORLD_READABLE | MODE_WORLD_WRITEABLE, null);
                                                        ContentValues contentValues = new ContentValues();
                                                        contentValues.put("lj", et.getText().toString());
                                                        // Only the lj column of the fixed row is
                                                        // overwritten, so the next onCreate or redemption
                                                        // uses the new id.
                                                        sql.update("source", contentValues, "name=?", new String[]{"高中资料库积分"});
                                                        idView.setText("当前id:" + et.getText().toString());
                                                    }
                                                }
                                            });
                                        }else{
                                            // An existing id is adopted directly without creating
                                            // a record; the points view is not refreshed here, so
                                            // the new account's balance appears only on a later
                                            // read.
                                            SQLiteDatabase sql = openOrCreateDatabase(getFilesDir() + "/down.db", MODE_WORLD_READABLE | MODE_WORLD_WRITEABLE, null);
                                            ContentValues contentValues = new ContentValues();
                                            contentValues.put("lj", et.getText().toString());
                                            sql.update("source", contentValues, "name=?", new String[]{"高中资料库积分"});
                                            idView.setText("当前id:" + et.getText().toString());
                                        }
                                    } else {
                                        Toast.makeText(user.this, "网络出错", Toast.LENGTH_SHORT).show();
                                    }
                                }});
                }});
                dd.setContentView(view1);
                dd.show();
            }
        });
        /*点击兑换码兑换积分*/
        redeemButton.setOnClickListener(new View.OnClickListener() {//兑换码
            @Override
            public void onClick(View view) {
                Dialog dd = new Dialog(user.this);
                View view1 = LayoutInflater.from(user.this).inflate(R.layout.zfb, null);
                Button bt = (Button) view1.findViewById(R.id.bt);
                TextView tv = (TextView) view1.findViewById(R.id.tv);
                final EditText et = (EditText) view1.findViewById(R.id.et);
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The typed code is read on each tap, and each tap starts a fresh remote
                        // lookup.
                        String sth=et.getText().toString();
                        BmobQuery<bdxz> bq1 = new BmobQuery<>();
                        bq1.order("-createdAt");
                        // Codes are matched on the dh field with the newest first, and only the
                        // first match is used.
                        bq1.addWhereEqualTo("dh", sth);
                        bq1.setLimit(3);
                        bq1.findObjects(new FindListener<bdxz>() {
                            @Override
                            public void done(List<bdxz> list, BmobException e) {
                                if (e == null) {
                                    if (list.size() > 0) {
                                        // pointsToAdd is assigned before the message is posted, so
                                        // messageHandler sees this code's value; it is also
                                        // assigned for an already used code, but in that case
                                        // nothing reads it.
                                        pointsToAdd = list.get(0).getkm();
                                        // A code record's lx reads "false" once it has been spent;
                                        // any other value lets the code be redeemed.
                                        if (list.get(0).getlx().equals("false")) {//兑换码已使用
                                            Toast.makeText(user.this, "该兑换码已被使用过", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Message 3 makes messageHandler add pointsToAdd to
                                            // the account on the main thread; the success toast
                                            // appears before that remote update has finished.
                                            Message message = new Message();
                                            message.what = 3;
                                            messageHandler.sendMessage(message);
                                            Toast.makeText(user.this, "兑换成功", Toast.LENGTH_SHORT).show();
                                            // A fresh object that carries only the objectId and lx
                                            // updates that remote record in place, marking the
                                            // code as spent; the result of the update is ignored.
                                            bdxz bb = new bdxz();
                                            bb.setObjectId(list.get(0).getObjectId());
                                            bb.setlx("false");
                                            bb.update(new UpdateListener() {
                                                @Override
                                                public void done(BmobException e) {

                                                }
                                            });
                                            // The dialog closes only after a successful
                                            // redemption, so a wrong or used code can be typed
                                            // again.
                                            dd.dismiss();
                                        }
                                    } else {
                                        // The query succeeded, but no record has that code.
                                        Toast.makeText(user.this, "该兑换码不存在无法兑换", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(user.this, "网络出错或兑换码不存在", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });

                    }
                });
                dd.setContentView(view1);
                dd.setTitle("积分兑换");
                dd.show();
            }
        });
        /*点击获取积分*/
        buyPointsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two list items are handled by index: 0 shows the first payment image and 1
                // the second, each in a dialog with the zfy layout.
                new AlertDialog.Builder(user.this)
                        .setTitle("购买积分方式")


                        .setItems(new String[]{"微信", "支付宝"},
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        switch (which) {

                                            case 0:
                                                Dialog dd = new Dialog(user.this);
                                                View view1 = LayoutInflater.from(user.this).inflate(R.layout.zfy, null);
                                                Button bt = (Button) view1.findViewById(R.id.bt);
                                                TextView tv = (TextView) view1.findViewById(R.id.tv);
                                                ImageView iv = (ImageView) view1.findViewById(R.id.iv);
                                                iv.setImageResource(R.drawable.wxz);
                                                // A long press decodes the drawable and writes it as
                                                // a PNG at quality 100 to the root of external
                                                // storage, overwriting any file with that name; any
                                                // exception is caught and reported with a toast.
                                                iv.setOnLongClickListener(new View.OnLongClickListener() {
                                                    @Override
                                                    public boolean onLongClick(View view) {
                                                        try {
                                                            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.wxz);
                                                            FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/weixin.png");
                                                            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                                            Toast.makeText(user.this, "保存成功，在sd卡根目录下", Toast.LENGTH_SHORT).show();
                                                        } catch (Exception e) {
                                                            Toast.makeText(user.this, "保存失败，请截图", Toast.LENGTH_SHORT).show();
                                                        }
                                                        // Returning false leaves the long press unconsumed,
                                                        // so other handlers can still receive it.
                                                        return false;
                                                    }
                                                });
                                                tv.setText("请截图下面二维码(长按二维码保存图片)，打开微信扫一扫，付款，1元50积分\n付款请留言你的邮箱或电话，我们由此发送兑换码给你\n如有疑问，联系客服QQ10000001");
                                                bt.setText("知道了");
                                                bt.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view2) {
                                                        dd.dismiss();
                                                    }
                                                });
                                                dd.setContentView(view1);
                                                dd.setTitle("微信兑换");
                                                dd.show();
                                                break;
                                            // Same flow as case 0, with the second image and its
                                            // own file name.
                                            case 1:
                                                Dialog dd1 = new Dialog(user.this);
                                                View view2 = LayoutInflater.from(user.this).inflate(R.layout.zfy, null);
                                                Button bt1 = (Button) view2.findViewById(R.id.bt);
                                                TextView tv1 = (TextView) view2.findViewById(R.id.tv);
                                                ImageView iv1 = (ImageView) view2.findViewById(R.id.iv);
                                                iv1.setImageResource(R.drawable.zfz);
                                                iv1.setOnLongClickListener(new View.OnLongClickListener() {
                                                    @Override
                                                    public boolean onLongClick(View view) {
                                                        try {
                                                            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.zfz);
                                                            FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/zhifu.png");
                                                            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                                            Toast.makeText(user.this, "保存成功，在sd卡根目录下", Toast.LENGTH_SHORT).show();
                                                        } catch (Exception e) {
                                                            Toast.makeText(user.this, "保存失败，请截图", Toast.LENGTH_SHORT).show();
                                                        }
                                                        return false;
                                                    }
                                                });
                                                tv1.setText("请截图下面二维码(长按二维码保存图片)，打开支付宝扫一扫，付款，1元50积分\n付款请留言你的邮箱或电话，我们由此发送兑换码给你\n如有疑问，联系客服QQ10000001");
                                                bt1.setText("知道了");
                                                bt1.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view2) {
                                                        dd1.dismiss();
                                                    }
                                                });
                                                dd1.setContentView(view2);
                                                dd1.setTitle("支付宝兑换");
                                                dd1.show();
                                                break;
                                        }
                                    }
                                }).show();
            }
        });
    }


    /*更改积分*/
    int pendingCount=0;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the main thread and may update views. Message 3 re-reads the local id,
     * fetches that account's newest record, writes back km plus pointsToAdd, and separately reads
     * the balance again.
     */
    Handler messageHandler=new Handler(){
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what){
                case 3:{
                    // The id is read fresh from the local table rather than kept in a field, so a
                    // switch made in the id dialog takes effect here.
                    SQLiteDatabase sql=openOrCreateDatabase(getFilesDir()+"/down.db",MODE_WORLD_READABLE|MODE_WORLD_WRITEABLE,null);
                    Cursor cursor=sql.rawQuery("SELECT * FROM source WHERE name= ?",new String[]{"高中资料库积分"});
                    cursor.moveToFirst();
                    BmobQuery<bdxz> bq1 = new BmobQuery<>();
                    bq1.order("-createdAt");
                    bq1.addWhereEqualTo("lx", cursor.getString(cursor.getColumnIndex("lj")));
                    bq1.setLimit(3);
                    /*查询积分相关id*/
                    bq1.findObjects(new FindListener<bdxz>() {
                        @Override
                        public void done(List<bdxz> list, BmobException e) {
                            if (e == null) {

                                // Only objectId and km are set, so the update changes the balance
                                // and leaves lx unchanged.
                                bdxz bb = new bdxz();
                                bb.setObjectId(list.get(0).getObjectId());
                                // The new balance is the old km plus pointsToAdd, both parsed as
                                // integers: if km is "120" and the code is worth "50", the record
                                // becomes "170".
                                bb.setkm(""+(Integer.parseInt(list.get(0).getkm())+Integer.parseInt(pointsToAdd)));
                                bb.update(new UpdateListener() {
                                    @Override
                                    public void done(BmobException e) {
                                        // bq2 below reads the points before this update lands
                                        if (e == null) pointsView.setText(bb.getkm());
                                    }
                                });
                            }

                        }});
                    // A second run of the same query, whose only effect is a network-error toast
                    // if it fails.
                    bq1.findObjects(new FindListener<bdxz>() {
                        @Override
                        public void done(List<bdxz> list, BmobException e) {
                            if (e == null) {
                            }else {
                                Toast.makeText(user.this,"网络出错",Toast.LENGTH_SHORT).show();
                            }
                        }});
                    // bq2 fetches the balance again right away, without waiting for the update,
                    // and its result sets the points view.
                    BmobQuery<bdxz> bq2 = new BmobQuery<>();
                    bq2.order("-createdAt");
                    bq2.addWhereEqualTo("lx", cursor.getString(cursor.getColumnIndex("lj")));
                    bq2.setLimit(3);
                    /*查询积分相关id*/
                    bq2.findObjects(new FindListener<bdxz>() {
                        @Override
                        public void done(List<bdxz> list, BmobException e) {
                            if (e == null) {
                                pointsView.setText(""+Integer.parseInt(list.get(0).getkm()));
                            }else {
                                Toast.makeText(user.this,"网络出错",Toast.LENGTH_SHORT).show();
                            }


                        }

                    });
                    break;}

            }
            // Every message, including message 3, is then passed to the base implementation.
            super.handleMessage(msg);
        }
    };
}
