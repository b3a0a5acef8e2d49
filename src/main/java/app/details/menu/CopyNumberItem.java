/*
 * Shows the card number split with spaces and an icon, and on copy places the raw number on the
 * clipboard and shows a short toast.
 */
package app.details.menu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import app.charge.AppUtils;
import edy.member.state.CardStatusHolder;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.details.DetailsPage;

public final class CopyNumberItem implements DetailsMenuItem {
    public final ClipboardManager clipboard;
    public final Context context;
    public final CardStatusHolder model;
    public Toast toast;

    public CopyNumberItem(Context context, CardStatusHolder model) {
        super();
        this.toast = null;
        this.context = context;
        this.model = model;
        // The clipboard service is looked up once here; if it comes back null, copyValue returns
        // without doing anything.
        this.clipboard = (ClipboardManager)context.getSystemService("clipboard");
    }

    @Override
    public final boolean isEnabled() {
        // Reported as disabled and performAction is empty; copying is reached only through
        // copyValue.
        return false;
    }

    @Override
    public final int getIconRes() {
        return R.drawable.ic_edy_no;
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.cardDetail_number);
    }

    @Override
    public final void performAction(DetailsPage page) {
    }

    @Override
    public final String getValue() {
        // The displayed value is space-formatted, while copyValue puts the unformatted number on
        // the clipboard.
        return AppUtils.formatWithSpaces(this.model.info.edyNumber);
    }

    @Override
    public final boolean hasIcon() {
        return true;
    }

    @Override
    public final void copyValue() {
        if(this.clipboard == null) {
            return;
        }

        this.clipboard.setPrimaryClip(ClipData.newPlainText("EdyNo", this.model.info.edyNumber));
        // A null context skips only the toast; the clipboard has already been written by this
        // point.
        if(this.context == null) {
            return;
        }

        // Replace a toast that is still showing.
        Toast previous = this.toast;
        if(previous != null) {
            previous.cancel();
        }

        // Duration 0 is Toast.LENGTH_SHORT; keeping the toast in the field lets the next copy
        // cancel it.
        this.toast = Toast.makeText(this.context, R.string.cardDetail_snackbar_copyedyno, 0);
        this.toast.show();
    }
}
