/*
 * Shows the bundled licenses.txt asset as 10sp monospace text inside a ScrollView built in code,
 * with no layout resource.
 */
package com.welletor.android.timeshutter.app;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welletor.android.hook.ContextHook;

import java.io.IOException;
import java.io.InputStream;

public class LicensesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final TextView textView = new TextView(this);
        textView.setTypeface(Typeface.MONOSPACE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        try {
            final InputStream inputStream = getAssets().open("licenses.txt");
            final byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // The bytes are decoded as text with the platform's default charset.
            textView.setText(new String(buffer));
        } catch (IOException e) {
            // After a read failure the TextView stays empty, and the screen still opens.
            com.c.a.d.a(e);
        }
        // Wrapping the TextView in a ScrollView lets the whole text scroll vertically.
        final ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }

    @Override
    public void onBackPressed() {
        // super is not called; ContextHook.apply does the back press.
        ContextHook.apply(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key straight to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
