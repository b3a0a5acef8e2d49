package payment.model;

import java.io.Serializable;

/**
 * The security code (CVV) the member typed for a card payment, sent to the card-token service to
 * be exchanged for a CVV token.
 */
public final class CvvInput implements Serializable {

    private String cvv;

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }
}
