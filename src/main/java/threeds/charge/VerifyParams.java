package threeds.charge;

import java.io.Serializable;

/**
 * Parameter to pass to verify call
 */
public final class VerifyParams implements Serializable {

    /**
     * Passed unchanged into the verify request. Nothing here checks them for null.
     */
    public final String pareq;
    public final String md;

    public VerifyParams(String pareq, String md) {
        this.pareq = pareq;
        this.md = md;
    }
}
