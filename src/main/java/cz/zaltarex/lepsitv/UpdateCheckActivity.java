/*
 * Trampoline activity that starts PlayerActivity through its companion and then finishes itself in
 * onCreate, so it does not stay on the back stack.
 */
package cz.zaltarex.lepsitv;

import android.app.Activity;
import android.os.Bundle;

public final class UpdateCheckActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlayerActivity.Companion.start(this);
        finish();
    }
}
