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
    /** Whether back / touch outside cancels the dialog. */
    public boolean cancelable = true;

    /** Positive button label; no button when empty. */
    public String positiveLabel;
    /** Negative button label; no button when empty. */
    public String negativeLabel;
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

    public String getButtonLabel() {
        return positiveLabel;
    }

    public void setButtonLabel(final String text) {
        positiveLabel = text;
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
    /** Name some callers use for cancelListener. */
    public SerializableDialogAction getCancelAction() {
        return cancelListener;
    }

    public void setCancelAction(final SerializableDialogAction action) {
        cancelListener = action;
    }
}
