package binding;

import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * The views of the registration status screen (ServiceRegistrationStatus): its root layout and the
 * list of registration items the screen fills and listens to.
 */
public final class ServiceRegistrationBinding {

    public final LinearLayout root;

    public final ListView listView;

    public ServiceRegistrationBinding(LinearLayout root, ListView listView) {
        this.root = root;
        this.listView = listView;
    }
}
