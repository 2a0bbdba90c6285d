/*
 * Declares an Activity that overrides nothing, so it acts exactly as a plain Activity.
 */
package com.lanvaria.jxpx253778.pay;

import android.app.Activity;

public class NewPayActivity extends Activity {
}
