package loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Loader that runs its work once on a background thread and keeps the result: a loader started
 * again (screen recreated) hands back the kept result instead of running the work again; a reset
 * drops it.
 *
 * @param <D> result of the work
 */
public abstract class BaseTaskLoader<D> extends AsyncTaskLoader<D> {

    private D data;

    public BaseTaskLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            return;
        }
        this.data = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        data = null;
    }
}
