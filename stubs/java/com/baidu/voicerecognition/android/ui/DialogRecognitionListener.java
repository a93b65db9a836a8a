// Stand-in for the Baidu speech SDK's DialogRecognitionListener (see BaiduASRDigitalDialog.java).
package com.baidu.voicerecognition.android.ui;

import android.os.Bundle;

public interface DialogRecognitionListener {
    /** results carries the heard sentences under "results_recognition". */
    void onResults(Bundle results);
}
