/*
 * Shows or hides the campaign badge on the top screen. On first creation it fetches campaign
 * content asynchronously. CampaignLoadCallback stores the byte response on the fragment and passes
 * it to showCampaignIfNeeded. That method decodes the body as Shift-JIS and lets CookieOptions
 * decide whether the badge container becomes visible. The response is saved in the instance state
 * under "SAVED_KEY", so a recreated fragment reuses it instead of fetching again. Taps on the area
 * go to CampaignAreaClickListener.
 */
package jp.belvevio.edyapp.android.view.top.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import balance.CookieOptions;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiRequestExecutor;
import edy.net.request.ApiResponse;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;

import app.crash.ErrorReporter;

public class CampaignAreaFragment extends Fragment {

  /**
   * Holds the fragment only weakly, so a pending request does not keep a destroyed fragment
   * reachable. If the fragment is gone when the result arrives, the result is dropped.
   */
  public static final class CampaignLoadCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

    @NonNull
    public final WeakReference<CampaignAreaFragment> fragmentRef;

    public CampaignLoadCallback(@NonNull CampaignAreaFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * No work is needed when the request starts.
     */
    @Override
    public final void onStart(@NonNull Context context, @Nullable ApiRequest apiRequest,
                              @NonNull ApiAsyncTask task) {
    }
    
    /**
     * A failed fetch changes nothing: the badge stays hidden and campaignResult keeps its previous
     * value, which is null on a first load.
     */
    @Override
    public final void onFailure(@NonNull ApiResponse apiResponse,
                                @Nullable Context context, @Nullable ApiRequest apiRequest) {
    }
    
    @Override
    public final void onSuccess(
      @NonNull ApiResponse apiResponse, @Nullable Context context,
      @Nullable ApiRequest apiRequest) {
      // The cast relies on the task delivering the ByteResponse instance that loadCampaign passed
      // in.
      final ApiRequestExecutor.ByteResponse response = (ApiRequestExecutor.ByteResponse) apiResponse;
      final CampaignAreaFragment fragment = fragmentRef.get();
      if (null != fragment) {
        // Stored before the visibility check, so the response is saved with the instance state
        // even when the badge is not shown.
        fragment.campaignResult = response;
        fragment.showCampaignIfNeeded(response);
      }
    }
  }

  /**
   * Set true only when the badge is made visible; CampaignAreaClickListener sets it back to false.
   */
  public boolean campaignShown;

  /**
   * Last campaign response received; null until a fetch succeeds.
   */
  public ApiRequestExecutor.ByteResponse campaignResult;
 
  public final void showCampaignIfNeeded(@NonNull ApiRequestExecutor.ByteResponse campaignResult) {
    // An unsuccessful response is reported as unexpected and leaves the badge as it is.
    if (!campaignResult.isSuccess()) {
      ErrorReporter.getInstance().report(new UnexpectedCaseException());
      return;
    }
    final View view = this.getView();
    // With no view there is nothing to show, though the callback has already stored the response.
    if (null == view) {
      return;
    }
    try {
      // Throws UnsupportedEncodingException if the Shift-JIS charset is unavailable; the catch
      // below reports it.
      final String result = new String(campaignResult.body, "Shift-JIS");
      // This method only ever makes the container visible; hiding happens in onActivityCreated and
      // in the click listener.
      if (CookieOptions.isNeedShowAndUpdatePrefs(CookieOptions.CAMPAIGN, result, this.getContext())) {
        final View pointsLayout = view.findViewById(R.id.top_cookie_area_container);
        pointsLayout.setVisibility(View.VISIBLE);
        campaignShown = true;
      }
    } catch (UnsupportedEncodingException e) {
      ErrorReporter.getInstance().report(new UnexpectedCaseException(e));
    }
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The view is expected to exist here because onCreateView always returns an inflated view.
    final View view = this.getView();
    // The container with id top_cookie_area_container starts hidden and becomes visible only
    // through showCampaignIfNeeded.
    final View cakeContainer = view.findViewById(R.id.top_cookie_area_container);
    cakeContainer.setVisibility(View.GONE);

    final View campaignContainer = view.findViewById(R.id.top_cake_area_container);
    // Taps are taken on top_cake_area_container, a different view from the one whose visibility is
    // toggled.
    campaignContainer.setOnClickListener(new CampaignAreaClickListener(this));

    // Reload on Activity Created
    if (null == savedInstanceState) {
      // A fresh fetch runs only when there is no saved state.
      loadCampaign();
      return;
    }

    // Restore on Activity Re-created
    this.campaignResult =
      (ApiRequestExecutor.ByteResponse) savedInstanceState.getSerializable("SAVED_KEY");
    // Saved state can hold null when no fetch had succeeded before saving, so a fetch is needed
    // after all.
    if (null == campaignResult) {
      loadCampaign();
      return;
    }

    // The saved response is re-evaluated through CookieOptions rather than restoring the
    // visibility directly.
    showCampaignIfNeeded(campaignResult);
  }

  /**
   * Builds a request for the URL resource named by CookieOptions.CAMPAIGN with a timeout of 5. It
   * runs the task on the shared thread pool, so it may overlap other requests; the result returns
   * through CampaignLoadCallback.
   */
  public final void loadCampaign() {
    final ApiRequest request = new ApiRequest();
    request.setUrl(getContext().getString(CookieOptions.CAMPAIGN.getUrlId()));
    request.setTimeout(5);
    new ApiAsyncTask<>(
      this.getContext(),
      request,
      new CookieOptions.ResponseSpec(),
      new ApiRequestExecutor.ByteResponse(),
      new CampaignLoadCallback(this))
      .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.fragment_top_cake_area, container);
    return v;
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Uses the same key that onActivityCreated reads back; null is stored when nothing has been
    // fetched.
    outState.putSerializable("SAVED_KEY", this.campaignResult);
  }
}
