/*
 * Checks that CombinedLiveData over two LiveData sources of RawDataWithError stays empty while
 * only one source has a value. Once both have data, it emits an AsyncResult whose Pair holds each
 * source's data in constructor order.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.test.core.app.ApplicationProvider;

import jp.belvevio.edyapp.android.common.livedata.RawDataWithError;

import kotlin.Pair;

import livedata.AsyncResult;
import livedata.CombinedLiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/** The sign-in screens combine the exchange token and the RA cookie: a pair only when both have data. */
@RunWith(ManifestProvidersRunner.class)
public class CombinedLiveDataTest {

    @Test
    public void emitsPairOnceBothSourcesHaveData() {
        Context context = ApplicationProvider.getApplicationContext();
        MutableLiveData<RawDataWithError<String>> token = new MutableLiveData<>();
        MutableLiveData<RawDataWithError<String>> cookie = new MutableLiveData<>();
        CombinedLiveData<String, RawDataWithError<String>, String, RawDataWithError<String>> combined =
                new CombinedLiveData<>(context, token, cookie);
        // An empty forever-observer makes the combined LiveData active without a lifecycle owner;
        // the lambda ignores every value because the test reads getValue directly.
        combined.observeForever(value -> { });

        token.setValue(new RawDataWithError<>("token-1", null));
        // With only the token set, the combined value is still null, not an AsyncResult without
        // data.
        assertNull(combined.getValue());

        cookie.setValue(new RawDataWithError<>("cookie-1", null));
        // First holds the token and second the cookie, the same order in which the sources were
        // passed to the constructor.
        AsyncResult<? extends Pair<? extends String, ? extends String>> result = combined.getValue();
        assertTrue(result.hasData());
        assertEquals("token-1", result.getData().getFirst());
        assertEquals("cookie-1", result.getData().getSecond());
    }
}
