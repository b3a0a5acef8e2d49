package params;

import java.io.Serializable;

import app.model2.BaseRecord;

/**
 * State of the 3-D Secure browser (ThreeDSBrowser): what the charge flow hands over, plus the page
 * last loaded, kept over recreation.
 */
public class ThreeDSParams implements Serializable {

    private static final long serialVersionUID = 1L;

    public Transition transition;

    /** Address of the page last loaded; reloaded after recreation. */
    public String currentUrl;

    public static class Transition implements Serializable {

        private static final long serialVersionUID = 1L;

        /** The card issuer's authentication page (ACS). */
        public String url;

        /** The card being charged; its count is the request code the result comes back under. */
        public BaseRecord cardHandle;

        /** The form sent to url (pareq and md, URL-encoded); sent as a POST body when set. */
        public String postData;

        /** Where the issuer sends the browser back once authentication ends. */
        public String returnUrl;
    }
}
