package jp.belvevio.edyapp.android.common.network.task;

/**
 * A screen that keeps the request it is waiting for, so that the progress dialog's cancel
 * (NetworkProgressListener) can stop it.
 */
public interface NetworkRequestOwner {

    NetworkRequest<?, ?> getNetworkRequest();

    void setNetworkRequest(NetworkRequest<?, ?> request);
}
