/*
 * Callback contract that receives an Android KeyEvent together with a KeyEventCallback.
 */
package unnamed;

import android.view.KeyEvent;

public interface KeyEventListener {
    void onKeyEvent(KeyEvent keyEvent, KeyEventCallback keyEventCallback);
}
