/*
 * Keeps only the retry count from its constructor arguments. The service, client id and timeout
 * are accepted but not stored.
 */
package app.auth.callback;

import r10.one.auth.assertions.playintegrity.PlayIntegrityClientAssertionService;

public final class AssertionParams {

    public final int retryCount;

    public AssertionParams(PlayIntegrityClientAssertionService service, String clientId, Long timeoutMs, int retryCount) {
        this.retryCount = retryCount;
    }
}
