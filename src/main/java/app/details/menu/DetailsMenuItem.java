/*
 * Contract each card-details menu row implements: enabled state, title, value text and tap action,
 * with defaults meaning no icon and no copy.
 */
package app.details.menu;

import jp.belvevio.edyapp.android.view.details.DetailsPage;

public interface DetailsMenuItem {
    boolean isEnabled();

    String getTitle();

    void performAction(DetailsPage page);

    default int getIconRes() {
        return 0;
    }

    default boolean hasIcon() {
        return false;
    }

    default void copyValue() {
    }

    String getValue();
}
