package databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View binding of the logout confirmation layout (LogoutConfirm; the name is the one its caller imports): the root
 * and the two message texts. The yes button is looked up through the activity.
 */
public final class LoginIdMismatchError {

    public final LinearLayout rootView;
    public final TextView firstMessage;
    public final TextView secondMessage;

    public LoginIdMismatchError(LinearLayout rootView, TextView firstMessage, TextView secondMessage) {
        this.rootView = rootView;
        this.firstMessage = firstMessage;
        this.secondMessage = secondMessage;
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
