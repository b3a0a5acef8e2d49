package params;

import app.dialog2.SerializableDialogAction;
import app.dialog2.SerializableDialogButtonClickListener;
import app.dialog2.SerializableDialogDismissListener;
import app.dialog2.SerializableDialogToggleListener;

import java.io.Serializable;

/**
 * What an alert dialog shows and does: handed in the fragment arguments ("DIALOG_INFO") to
 * app.dialog.StandardAlertDialogFragment, which builds the AlertDialog from these fields and calls
 * the listeners on click, check, cancel and dismiss. Serializable, so every listener held here is
 * Serializable too and gets the activity only when it is called.
 *
 * Callers name some fields differently (positiveText / positiveButtonText for positiveLabel,
 * isCancelable for cancelable ...): those names are bean properties over the same fields.
 */
public class DialogParams implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Title; an empty title removes the title bar. */
    public String title;
    /** Message; shown as HTML when htmlMessage is set (or, in the checkbox layout, when it holds tags). */
    public String message;

    /**
     * A short lead line for the message (e.g. what went wrong, before the message says what to do);
     * null when the dialog has none.
     */
    public String summary;

    /** Whether back / touch outside cancels the dialog. */
    public boolean cancelable = true;

    /**
     * Asked by the feedback confirmation: a touch outside may close the dialog while back may not.
     * StandardAlertDialogFragment follows cancelable alone (back and touch outside together).
     */
    public boolean cancelableOnTouchOutside;

    /** Positive button label; no button when empty. */
    public String positiveLabel;
    /** Negative button label; no button when empty. */
    public String negativeLabel;
    /** Set by callers that show a negative button (the button itself follows negativeLabel). */
    public boolean hasNegativeButton;
    public SerializableDialogButtonClickListener positiveListener;
    public SerializableDialogButtonClickListener negativeListener;
    /** Neutral (third) button: shown when neutralListener is set, labelled neutralLabel (a default when empty). */
    public String neutralLabel;
    public SerializableDialogAction neutralListener;
    /** The one button of the progress dialog. */
    public SerializableDialogButtonClickListener clickListener;

    /** Called when the dialog (alert or progress) is cancelled by back or a touch outside. */
    public SerializableDialogAction cancelListener;
    public SerializableDialogDismissListener dismissListener;
    /** Only the negative button is shown, even when a positive label was filled in. */
    public boolean negativeOnly;

    /** Close the hosting screen when the dialog is dismissed (after dismissListener). */
    public boolean finishOnDismiss;

    /** Close the hosting screen when the positive button is pressed (after positiveListener). */
    public boolean finishOnConfirm;

    /** Icon resource shown next to the title when showIcon is set. */
    public int icon;
    public boolean showIcon;

    /** Layout with a checkbox under the message. */
    public boolean withCheckbox;
    public String checkboxLabel;
    public SerializableDialogToggleListener checkListener;

    /** Layout with the terms and attention links. */
    public boolean withTerms;
    /** Title drawn as a centred text view instead of the system title. */
    public boolean useCustomTitle;
    /** Message read as HTML. */
    public boolean htmlMessage;

    /**
     * Whether pressing a button closes the dialog. The alert's buttons always close it, so this only
     * records the caller's intent (some screens set it explicitly).
     */
    public boolean closeOnAction = true;

    public DialogParams() {
    }

    /** Name some callers use for cancelable: back and a touch outside close the dialog. */
    public boolean isDismissible() {
        return cancelable;
    }

    public void setDismissible(final boolean dismissible) {
        cancelable = dismissible;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    /** Name the online-account screens use for cancelable: a touch outside (or back) closes the dialog. */
    public boolean isOutsideTouchable() {
        return cancelable;
    }

    public void setOutsideTouchable(final boolean outsideTouchable) {
        cancelable = outsideTouchable;
    }

    /** Name the device-change screens use for cancelable. */
    public boolean isCancelAvailable() {
        return cancelable;
    }

    public void setCancelAvailable(final boolean cancelAvailable) {
        cancelable = cancelAvailable;
    }

    public void setCancelable(final boolean cancelable) {
        this.cancelable = cancelable;
    }

    public String getPositiveText() {
        return positiveLabel;
    }

    public void setPositiveText(final String text) {
        positiveLabel = text;
    }

    public String getPositiveButtonText() {
        return positiveLabel;
    }

    public void setPositiveButtonText(final String text) {
        positiveLabel = text;
    }

    /** Name some callers use for positiveLabel: the single button of an alert. */
    public String getButtonLabel() {
        return positiveLabel;
    }

    public void setButtonLabel(final String text) {
        positiveLabel = text;
    }

    public String getNegativeText() {
        return negativeLabel;
    }

    public void setNegativeText(final String text) {
        negativeLabel = text;
    }

    public String getNegativeButtonText() {
        return negativeLabel;
    }

    public void setNegativeButtonText(final String text) {
        negativeLabel = text;
    }

    public SerializableDialogButtonClickListener getPositiveButtonListener() {
        return positiveListener;
    }

    public void setPositiveButtonListener(final SerializableDialogButtonClickListener listener) {
        positiveListener = listener;
    }

    public SerializableDialogButtonClickListener getNegativeButtonListener() {
        return negativeListener;
    }

    public void setNegativeButtonListener(final SerializableDialogButtonClickListener listener) {
        negativeListener = listener;
    }

    public int getIconResId() {
        return icon;
    }

    /** Setting an icon also shows it. */
    public void setIconResId(final int iconResId) {
        icon = iconResId;
        showIcon = iconResId != 0;
    }

    public boolean getHasIcon() {
        return showIcon;
    }

    public void setHasIcon(final boolean hasIcon) {
        showIcon = hasIcon;
    }
    public String getActionLabel() {
        return positiveLabel;
    }

    public void setActionLabel(final String label) {
        positiveLabel = label;
    }

    public SerializableDialogButtonClickListener getPositiveAction() {
        return positiveListener;
    }

    public void setPositiveAction(final SerializableDialogButtonClickListener listener) {
        positiveListener = listener;
    }

    public SerializableDialogButtonClickListener getOnPositive() {
        return positiveListener;
    }

    public void setOnPositive(final SerializableDialogButtonClickListener listener) {
        positiveListener = listener;
    }

    public SerializableDialogButtonClickListener getButtonListener() {
        return positiveListener;
    }

    public void setButtonListener(final SerializableDialogButtonClickListener listener) {
        positiveListener = listener;
    }

    public SerializableDialogButtonClickListener getNegativeAction() {
        return negativeListener;
    }

    public void setNegativeAction(final SerializableDialogButtonClickListener listener) {
        negativeListener = listener;
    }

    public SerializableDialogDismissListener getCloseListener() {
        return dismissListener;
    }

    public void setCloseListener(final SerializableDialogDismissListener listener) {
        dismissListener = listener;
    }

    public SerializableDialogDismissListener getDismissAction() {
        return dismissListener;
    }

    public void setDismissAction(final SerializableDialogDismissListener listener) {
        dismissListener = listener;
    }
    /** Label of the one button of a single-button alert. */
    public String getButtonText() {
        return positiveLabel;
    }

    public void setButtonText(final String text) {
        positiveLabel = text;
    }

    /** Listener of the one button of a single-button alert. */
    public SerializableDialogButtonClickListener getListener() {
        return positiveListener;
    }

    public void setListener(final SerializableDialogButtonClickListener listener) {
        positiveListener = listener;
    }

    public SerializableDialogButtonClickListener getPositiveButtonClickListener() {
        return positiveListener;
    }

    public void setPositiveButtonClickListener(final SerializableDialogButtonClickListener listener) {
        positiveListener = listener;
    }

    public SerializableDialogButtonClickListener getNegativeButtonClickListener() {
        return negativeListener;
    }

    public void setNegativeButtonClickListener(final SerializableDialogButtonClickListener listener) {
        negativeListener = listener;
    }
    /** Names of the button labels in the error dialog helpers. */
    public String getStateData() {
        return positiveLabel;
    }

    public void setStateData(final String label) {
        positiveLabel = label;
    }

    public String getNegativeData() {
        return negativeLabel;
    }

    public void setNegativeData(final String label) {
        negativeLabel = label;
    }
    /** A modal dialog cannot be cancelled (back key, outside tap). */
    public boolean isModal() {
        return !cancelable;
    }

    public void setModal(final boolean modal) {
        cancelable = !modal;
    }

    /** Name the point-charge web view uses for cancelListener. */
    public SerializableDialogAction getAction() {
        return cancelListener;
    }

    public void setAction(final SerializableDialogAction action) {
        cancelListener = action;
    }

    /** Name some callers use for cancelListener. */
    public SerializableDialogAction getCancelAction() {
        return cancelListener;
    }

    public void setCancelAction(final SerializableDialogAction action) {
        cancelListener = action;
    }

    /** Name the bank charge uses for checkListener: told when the checkbox under the message changes. */
    public SerializableDialogToggleListener getCheckedChangeListener() {
        return checkListener;
    }

    public void setCheckedChangeListener(final SerializableDialogToggleListener listener) {
        this.checkListener = listener;
    }

    /** Name the bank charge uses for withCheckbox: a checkbox is shown under the message. */
    public boolean getVisibleCheckBox() {
        return withCheckbox;
    }

    public void setVisibleCheckBox(final boolean visible) {
        this.withCheckbox = visible;
    }

    /** Name the bank charge uses for dismissListener: what runs when the dialog closes. */
    public SerializableDialogDismissListener getPayload() {
        return dismissListener;
    }

    public void setPayload(final SerializableDialogDismissListener listener) {
        this.dismissListener = listener;
    }
}
