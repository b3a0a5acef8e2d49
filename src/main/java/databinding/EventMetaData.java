package databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View binding of layout/local_gov_mynumberpoint_status_menu
 * (LocalGovernmentMyNumberPointApplicationStatusMenu), under the name that screen imports: the
 * root, the application-status link and the two lookup buttons.
 */
public final class EventMetaData {

    public final LinearLayout rootView;
    public final TextView applicationStatusText;
    public final Button mkpfButton;
    public final Button dejikyuButton;

    public EventMetaData(LinearLayout rootView, TextView applicationStatusText, Button mkpfButton, Button dejikyuButton) {
        this.rootView = rootView;
        this.applicationStatusText = applicationStatusText;
        this.mkpfButton = mkpfButton;
        this.dejikyuButton = dejikyuButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
