package io.card.payment;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for card.io's card-scanning screen (outside code not served from Maven Central): there
 * is no camera scan here, so it returns at once without a result, as a cancelled scan does. The
 * caller then keeps what was typed.
 */
public class CardIOActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
