// Stand-in for the Baidu speech-recognition dialog (a device's microphone and a cloud recogniser, not
// to be had here): a dialog where the heard text is typed, handed to the listener as "results_recognition".
package com.baidu.voicerecognition.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import java.util.ArrayList;

public class BaiduASRDigitalDialog extends AlertDialog {
    private final EditText heard;
    private DialogRecognitionListener listener;

    /**
     * params is ignored here, while the real dialog reads its recogniser settings, such as the API
     * key and secret, from this bundle.
     */
    public BaiduASRDigitalDialog(Context context, Bundle params) {
        super(context);
        heard = new EditText(context);
        heard.setId(android.R.id.input);
        setTitle("请说话");
        setView(heard);
        setButton(BUTTON_POSITIVE, "说完了", new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<String> results = new ArrayList<>();
                results.add(heard.getText().toString());
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("results_recognition", results);
                if (listener != null) listener.onResults(bundle);
            }
        });
    }

    public void setDialogRecognitionListener(DialogRecognitionListener listener) {
        this.listener = listener;
    }
}
