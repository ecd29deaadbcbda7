/*
 * An Activity subclass whose one static helper shows a short toast on the given activity.
 */
package com.melredor;

import android.app.Activity;
import android.widget.Toast;

public class MLBaseActivity extends Activity {
    public static void mToast(Activity act, String msg) {
        Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
    }
}
