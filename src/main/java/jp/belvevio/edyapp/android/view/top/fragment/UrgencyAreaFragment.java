/*
 * Shows a notice area whose content comes from a link list fetched over the network. The area
 * starts hidden. The fetched response is kept in the fragment and saved with its instance state,
 * so a restored fragment binds the saved response instead of fetching again. ResponseCallback
 * receives the result on success and hands it to bindResponse. bindResponse shows the first
 * Android-targeted link and makes its image open that link's URL. Click handling shares the
 * ClickGuard timestamp with other listeners.
 */
package jp.belvevio.edyapp.android.view.top.fragment;

import app.charge.ViewHelpers;
import app.charge.UrlLauncher;
import app.http.request.FormJsonRequestHandler;
import app.aspect.DoubleTapAspect;
import util.ClickGuard;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import edy.net.request.ApiAsyncTask;
import response.LinkListResponse;
import request.UrlRequest;
import app.crash.ErrorReporter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;

/**
 * お知らせなどの緊急用WEB連携領域のフラグメント。
 */
public class UrgencyAreaFragment extends Fragment {

    /**
     * Receives the outcome of the link-list request. Only success does anything; onStart and
     * onFailure are empty, so a failed fetch leaves the area hidden.
     */
    public static final class ResponseCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        /**
         * フラグメントをWeakReferenceで保持する。
         */
        public final WeakReference<UrgencyAreaFragment> fragmentRef;

        public ResponseCallback(final UrgencyAreaFragment fragment) {
            // A weak reference lets a pending request outlive the fragment without keeping it in
            // memory.
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void onStart(final Context context, final ApiRequest request, final ApiAsyncTask task) {
            // 処理なし
        }

        @Override
        public final void onFailure(
            final ApiResponse apiResponse, final Context context, final ApiRequest apiRequest) {
            // 処理なし
        }

        @Override
        public final void onSuccess(
            final ApiResponse apiResponse, final Context context, final ApiRequest apiRequest) {
            // loadData gives the task an LinkListResponse, and this cast relies on the same
            // type coming back.
            LinkListResponse response = (LinkListResponse) apiResponse;
            // This is null when the fragment has already been collected, and the result is then
            // dropped.
            UrgencyAreaFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // The response is stored before binding so that onSaveInstanceState can save it
                // even if binding returns early.
                fragment.response = response;
                fragment.bindResponse(response);
            }
        }
    }

    /**
     * お知らせのリンク先を開くクリックリスナー。
     */
    private static final class LinkClickListener implements View.OnClickListener {

        /**
         * Describes this onClick for DoubleTapAspect; it is built once per class load.
         */
        public static final Invocation.InvocationTarget ON_CLICK_STATIC_PART;

        static {
            SignatureFactory factory = new SignatureFactory(LinkClickListener.class, "UrgencyAreaFragment.java");
            ON_CLICK_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                    "jp.belvevio.edyapp.android.view.top.fragment.UrgencyAreaFragment$1",
                    "android.view.View", "v", "void"));
        }

        private final UrgencyAreaFragment fragment;
        private final LinkListResponse.LinkInfo link;

        private LinkClickListener(final UrgencyAreaFragment fragment, final LinkListResponse.LinkInfo link) {
            this.fragment = fragment;
            this.link = link;
        }

        @Override
        public final void onClick(final View v) {
            DoubleTapAspect.beforeClick(SignatureFactory.makeInvocation(ON_CLICK_STATIC_PART, this, this, v));
            try {
                // The shared ClickGuard time makes repeated taps within the guard interval do
                // nothing, across all guarded buttons.
                if (ViewHelpers.hasElapsed(ClickGuard.lastClickTime)) {
                    ClickGuard.lastClickTime = System.currentTimeMillis();
                    UrlLauncher.openUrlWithDialog(fragment.getActivity(), link.getUrl(), null);
                } else {
                    long currentTimeMillis = System.currentTimeMillis();
                    // If the clock went backwards, the stored time is reset to 500 ms before now.
                    // For example, stored 5,000 and now 4,000 gives 3,500.
                    if (currentTimeMillis < ClickGuard.lastClickTime) {
                        ClickGuard.lastClickTime = currentTimeMillis - 500L;
                    }
                }
            } catch (Throwable e) {
                // Errors from opening the URL are reported rather than thrown.
                ErrorReporter.getInstance().report(e);
            }
        }
    }

    private static final String SAVED_KEY = "SAVED_KEY";
    public LinkListResponse response;

    @Override public final View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.top_urgency_area, container);
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // response is still null if nothing has loaded yet, and restoring then falls back to
        // loadData.
        outState.putSerializable(SAVED_KEY, response);
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        // The area is hidden until a response with an Android-targeted link has been bound.
        super.onActivityCreated(savedInstanceState);

        // お知らせ領域はお知らせ情報に依存するため、最初は非表示にする
        getView().setVisibility(View.GONE);

        // お知らせ情報の通信
        if (null == savedInstanceState) {
            loadData();
        } else {
            // A saved response is bound directly, so recreating the fragment makes no extra
            // request.
            response = (LinkListResponse) savedInstanceState.getSerializable(SAVED_KEY);
            if (null == response) {
                loadData();
            } else {
                bindResponse(response);
            }
        }
    }

    /**
     * お知らせ情報の通信を実施する。
     */
    public final void loadData() {
        Context context = getContext();
        ApiRequest request = new UrlRequest();
        // The request URL is read from a string resource.
        request.setUrl(getContext().getString(2131756548));
        FormJsonRequestHandler requestHandler = new FormJsonRequestHandler();
        LinkListResponse response = new LinkListResponse();
        ApiAsyncTask.ApiAsyncTaskCallbacks callbacks = new ResponseCallback(this);

        ApiAsyncTask task =
            new ApiAsyncTask<>(context, request, requestHandler, response, callbacks);
        // The thread pool executor runs this request in parallel with other AsyncTasks instead of
        // queueing behind them.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * お知らせ情報をViewにセットする。
     *
     * @param apiResponse APIレスポンス
     */
    public final void bindResponse(final LinkListResponse apiResponse) {
        // An unsuccessful response is reported as an unexpected case, and the area keeps its
        // current visibility.
        if (!apiResponse.isSuccess()) {
            // API通信でエラーが返った場合は例外を送る
            ErrorReporter.getInstance().report(new UnexpectedCaseException());
            return;
        }

        View view = getView();
        // The view can already be gone when a late response arrives, and binding is then skipped.
        if (null == view) {
            return; // Viewがない場合は何もしない
        }

        // ANDROIDが対象のお知らせ情報のみを抽出する
        LinkListResponse.LinkInfo info = null;
        // Only the first Android-targeted entry is used. For example, a list of an iOS entry
        // followed by Android entries A and B shows A.
        for (LinkListResponse.LinkInfo linkInfo : apiResponse.getDataList()) {
            if (linkInfo.isAndroidTheTarget()) {
                info = linkInfo;
                break;
            }
        }
        // With no Android entry the area is hidden again, which also hides a notice shown by an
        // earlier bind.
        if (info != null) {
            final LinkListResponse.LinkInfo link = info;

            // お知らせを画面に表示する
            view.setVisibility(View.VISIBLE);

            TextView textView = view.findViewById(R.id.urgency_area_textView);
            textView.requestFocus();
            textView.setText(link.getTitle());
            View imageView = view.findViewById(R.id.urgency_area_imageView);
            // The listener captures this link, so rebinding replaces it with the newer link.
            imageView.setOnClickListener(new LinkClickListener(this, link));
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
