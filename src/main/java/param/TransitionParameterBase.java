package param;

import java.io.Serializable;

import login.LoginOrigin;

/**
 * What a sign-in screen is opened with: where the sign-in was started from, the request code to
 * answer with, the dialog to show on opening and the card the following step is for.
 */
public class TransitionParameterBase implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The dialog the sign-in screen shows when it opens. */
    public enum DialogType {
        NOT_DIALOG,
        MY_PAGE_DESCRIPTION
    }

    public LoginOrigin origin;
    public int requestCode;
    public DialogType dialogType = DialogType.NOT_DIALOG;
    /** Title and message of the error dialog shown when the member's My Page cannot be reached. */
    public String dialogTitle;
    public String dialogMessage;
    /** The card the next step is for: its number and its IDm. */
    public String targetId;
    public String targetKind;

    public String getTargetId() {
        return targetId;
    }

    /** Copies the shared fields from one screen's parameter to the next one's. */
    public static void copyTo(TransitionParameterBase source, TransitionParameterBase target) {
        target.origin = source.origin;
        target.requestCode = source.requestCode;
        target.dialogType = source.dialogType;
        target.dialogTitle = source.dialogTitle;
        target.dialogMessage = source.dialogMessage;
        target.targetId = source.targetId;
        target.targetKind = source.targetKind;
    }
}
