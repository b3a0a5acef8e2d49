/*
 * Stand-in for the member sign-in SDK's (jp.sdk.account, not served by any registry) callback of a
 * request it runs: told the result, or the exception that ended the request.
 */
package jp.sdk.account.client.request.callback;

public interface TaskCallback<T> {
    void onSuccess(T result);

    void onFailure(Exception exception);
}
