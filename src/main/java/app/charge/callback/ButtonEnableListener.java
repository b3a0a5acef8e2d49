package app.charge.callback;

import android.widget.Button;
import android.widget.CompoundButton;

/**
 * button enabler listener for any button which enabled when checkbox is
 * checked.<br>
 */
public final class ButtonEnableListener implements CompoundButton.OnCheckedChangeListener {

    // //////////////////////////////////////////////////////////////////////
    // overrides of OnCheckedChangeListener
    // //////////////////////////////////////////////////////////////////////

    @Override
    public void onCheckedChanged(final CompoundButton checkBox, final boolean isChecked) {
        // Mirrors the checkbox on each change only. The button's initial enabled state must match
        // the checkbox before this listener is attached.
        this.targetButton.setEnabled(isChecked);
    }

    /**
     * コンストラクタ.
     *
     * @param targetButton checkBoxの状態に応じて有効化/無効化するボタン。
     */
    public ButtonEnableListener(final Button targetButton) {
        this.targetButton = targetButton;
    }

    public final Button targetButton;

}
