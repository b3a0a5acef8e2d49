package id;

import androidx.fragment.app.FragmentActivity;

import app.dialog.PopupDialogFragment;
import app.popup.DialogOptions;
import jp.belvevio.edyapp.R;

/** The online account's introduction, shown once before its first sign-in. */
public final class RppPopupDialog {
    private RppPopupDialog() {
    }

    /** Shows the introduction; it closes with its close button only. */
    public static void show(FragmentActivity activity) {
        DialogOptions options = new DialogOptions();
        options.layoutId = R.layout.rpp_popup_updown_intro;
        options.setCloseButtonId(R.id.close_button);
        options.cancelable = false;
        PopupDialogFragment.show(activity, options);
    }
}
