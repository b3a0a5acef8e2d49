/*
 * Loader callbacks that run one request through a RequestLoader while a screen is shown and hand
 * the reply to a serializable DialogCallback. The activity is held weakly. onCreateLoader uses it
 * to build the loader, and onLoadFinished delivers the result only while the activity is still
 * alive. The constructor takes gateway request, response and transformer types and casts them
 * unchecked to this class's generic types.
 */
package edy.net.request;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.io.Serializable;
import java.lang.ref.WeakReference;


/**
 * 画面が表示している間に通信リクエストを実行する場合に使用するヘルパークラス。
 *
 * @param <P> リクエスト用のデータ構造
 * @param <D> レスポンス用のデータ構造
 */
public final class DialogRequestTask<P extends ApiRequest, D extends ApiResponse> implements LoaderManager.LoaderCallbacks<D> {
    public final P request;
    public final D result;
    public final DialogCallback<D> callbacks;
    public final WeakReference<FragmentActivity> fragmentRef;
    public final ApiRequestExecutor.RequestSpec<P, D> spec;

    public interface DialogCallback<D extends ApiResponse> extends Serializable {
        void onDialogResult(FragmentActivity fragment, D result);
    }

    public DialogRequestTask(FragmentActivity fragment, DialogCallback<D> callbacks, jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest request, jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse result,
                             jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer spec) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.callbacks = callbacks;
        // These casts are unchecked against P, D and RequestSpec, so the caller must pass a
        // request, result and transformer that really match the types the loader uses.
        this.request = (P) request;
        this.result = (D) result;
        this.spec = (ApiRequestExecutor.RequestSpec<P, D>) spec;
    }

    /** Runs the request in the background (RequestLoader) for the screen that started it. */
    @Override
    public Loader<D> onCreateLoader(int id, android.os.Bundle args) {
        // Expects the activity to still be alive, because RequestLoader reads its application
        // context while being constructed.
        return new RequestLoader<>(fragmentRef.get(), request, spec, result);
    }

    /** Hands the reply to the callbacks with the screen, unless the screen is gone. */
    @Override
    public void onLoadFinished(Loader<D> loader, D data) {
        FragmentActivity fragment = fragmentRef.get();
        if (fragment != null) {
            callbacks.onDialogResult(fragment, data);
        }
    }

    @Override
    public void onLoaderReset(Loader<D> loader) {
    }

}
