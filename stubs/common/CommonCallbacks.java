/*
 * Stand-in for part of the SMS-check SDK (not served by any registry): the links its pages share.
 */
package common;

/** The SMS check's shared links. */
public final class CommonCallbacks {
    private CommonCallbacks() {
    }

    /** The contact and FAQ pages. */
    public interface Listener {
        void openContactPage();

        void openFaqPage();
    }
}
