/*
 * Retry settings holding a single attempt limit, which the no-argument constructor fixes at four.
 */
package app.client;

public class RetryConfig {

    public final int maxAttempts;

    public RetryConfig() {
        this.maxAttempts = 4;
    }
}
