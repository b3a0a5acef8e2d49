package listeners;

import android.widget.Button;
import android.widget.CompoundButton;

/**
 * The terms check box of the application choice: the two apply buttons can be used only while it is checked.
 */
public final class ApplyCheckBoxListener implements CompoundButton.OnCheckedChangeListener {
    private final Button osaifuApplyButton;
    private final Button cardApplyButton;

    public ApplyCheckBoxListener(Button osaifuApplyButton, Button cardApplyButton) {
        this.osaifuApplyButton = osaifuApplyButton;
        this.cardApplyButton = cardApplyButton;
        osaifuApplyButton.setEnabled(false);
        cardApplyButton.setEnabled(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        osaifuApplyButton.setEnabled(isChecked);
        cardApplyButton.setEnabled(isChecked);
    }
}
