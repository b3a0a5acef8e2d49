package bd;

import android.content.Context;

import jp.belvevio.edyapp.R;
import params.DialogParams;

/** Alerts of the charge-method choice. */
public final class DialogFactory {

    private DialogFactory() {
    }

    /** The signed-in member is not the one the card's charge method is registered to. */
    public static DialogParams create(Context context) {
        DialogParams params = new DialogParams();
        params.title = context.getString(R.string.ch_another_accepted_by_juban_id);
        params.message = context.getString(R.string.api_error_jpsec_register_another);
        params.positiveLabel = context.getString(R.string.ok_button);
        return params;
    }
}
