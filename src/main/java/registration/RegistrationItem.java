/*
 * Each registration row implements these seven calls, which give its visibility, texts, icon and
 * image IDs, and tap action.
 */
package registration;

import jp.belvevio.edyapp.android.view.serviceregistrationstatus.ServiceRegistrationStatus;

public interface RegistrationItem {
    boolean isAvailable();
    String getTitle();
    int getIconRes();
    void launch(ServiceRegistrationStatus s);
    int getImageRes();
    String getDescription();
    String getValue();
}
