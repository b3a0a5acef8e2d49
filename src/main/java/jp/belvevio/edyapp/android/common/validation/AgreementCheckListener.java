package jp.belvevio.edyapp.android.common.validation;

import android.widget.CompoundButton;

/** An agreement check box as an input of an {@link InputValidatorGroup}: valid while checked. */
public class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final InputValidatorGroup group;

    public AgreementCheckListener(InputValidatorGroup group) {
        this.group = group;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        group.applyResult(this, isChecked);
    }
}
