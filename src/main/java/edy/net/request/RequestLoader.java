/*
 * Loader that runs one request with its own ApiRequestExecutor on the loader's background thread
 * and lets the screen abort it through cancel. The executor is created up front, so cancel can
 * reach it at any time. Before execute has opened a connection, the executor's cancel throws and
 * that exception is swallowed here.
 */
package edy.net.request;

import androidx.fragment.app.FragmentActivity;

import loader.BaseTaskLoader;

/**
 * 通信リクエスト中の通信キャンセル処理を行う。
 *
 * @param <P> リクエスト用のデータ構造
 * @param <D> レスポンス用のデータ構造
 */
public final class RequestLoader<P extends ApiRequest, D extends ApiResponse> extends BaseTaskLoader<D> implements ChargeMethodHost {

    public final ApiRequestExecutor.RequestSpec<P, D> spec;
    public final P request;
    public final D result;
    public final ApiRequestExecutor<P, D> executor;

    public RequestLoader(FragmentActivity fragment, P request,
                         ApiRequestExecutor.RequestSpec<P, D> spec, D result) {
        // Only the application context is passed on, so the loader keeps no reference to the
        // activity.
        super(fragment.getApplicationContext().getApplicationContext());
        this.executor = new ApiRequestExecutor<>();
        this.result = result;
        this.spec = spec;
        this.request = request;
    }

    @Override
    public D loadInBackground() {
        return executor.execute(getContext(), request, spec, result);
    }

    @Override
    public final void cancel() {
        try {
            executor.cancel();
        } catch (RuntimeException ignore) {
        }
    }

}
