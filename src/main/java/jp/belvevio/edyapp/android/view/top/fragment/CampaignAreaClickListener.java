/*
 * Handles taps on the top screen's campaign area. A tap that passes the shared double-tap gate
 * sends an analytics event with the card number and caller app. It then fades the tapped view,
 * hides the campaign badge container and clears the fragment's campaignShown flag. Finally it
 * starts the campaign screen with the card number as the payload message. A join point built once
 * in the static initializer is given to ClickAdvice before each click. Any throwable from the
 * gated work is reported, not rethrown.
 */
package jp.belvevio.edyapp.android.view.top.fragment;

import android.view.View;

import androidx.annotation.NonNull;

import app.analytics.params.Analytics;
import app.analytics.params.AnalyticsParams;

import app.aspect.DoubleTapAspect;

import app.balance.CardInfoFlow;

import app.edy.model.PayloadHolder;

import app.charge.ViewHelpers;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.campaign.Campaign;

import app.crash.ErrorReporter;

import app.edy.errors.ApplicationShareInfo;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import advice.ClickAdvice;

public final class CampaignAreaClickListener implements View.OnClickListener {
  
  /**
   * Fragment whose activity supplies the card number and session, and whose view and campaignShown
   * flag are reset when the campaign opens.
   */
  @NonNull
  public final CampaignAreaFragment fragment;

  public CampaignAreaClickListener(@NonNull CampaignAreaFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    // This call sits outside the try, so an exception thrown here leaves onClick instead of being
    // reported.
    ClickAdvice.beforeClick(SignatureFactory.makeJP(clickJoinPoint, this, this, view));
    try {
      // DoubleTapAspect.lastClickTime is a static field shared by every click listener in this
      // package. A tap here therefore also holds back taps on the other top-screen buttons until
      // the gate allows one again.
      if (ViewHelpers.isClickAllowed(DoubleTapAspect.lastClickTime)) {
        // Stamped before openCampaign runs, so a second tap arriving while the campaign screen is
        // starting is rejected by the gate.
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        openCampaign(this, view);
      } else {
        long currentTimeMillis = System.currentTimeMillis();
        // Clock went backwards: pull the last click time back
        if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
          // Example: if lastClickTime is 10000 and the clock now reads 9000, lastClickTime becomes
          // 8500, which is behind the current time again.
          DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
        }
      }
    } catch (Throwable t) {
      // This also catches exceptions from openCampaign, such as requireActivity failing when the
      // fragment has no activity.
      ErrorReporter.getInstance().report(t);
    }
  }

  /**
   * Assigned once in the static initializer and passed to ClickAdvice on every click.
   */
  public static final Invocation.InvocationTarget clickJoinPoint;

  /**
   * Static, so the listener is passed in explicitly. The order is analytics, then fade, then badge
   * hide, then screen start.
   */
  public static final void openCampaign(CampaignAreaClickListener listener, View view) {
    // The card number is the second element of the pair that CardInfoFlow loads for the activity.
    // It is used both in analytics and as the payload.
    final String edyNo = (String) CardInfoFlow.loadPair(listener.fragment.getActivity()).getSecond();
    final ApplicationShareInfo shareInfo = ApplicationShareInfo.getInstance();
    final CampaignAreaFragment fragment = listener.fragment;
    // requireActivity throws when the fragment is detached; onClick's catch reports that.
    String appSession = shareInfo.getTaskInfo(fragment.requireActivity()).app;
    AnalyticsParams ap = new AnalyticsParams();
    ap.putCallerApp(appSession);
    ap.putEdyNo(edyNo);
    Analytics.sendEvent("[Edy_Android_app]top", null, ap, "top_menu_campaign");
    
    final PayloadHolder.Payload payload = new PayloadHolder.Payload();
    payload.message = edyNo;
    // The fade starts before the campaign activity launches.
    ViewHelpers.startFadeIn(fragment.getActivity(), view);
    
    // hide campaign squib
    final View fragmentView = fragment.getView();
    // getView is null once the view is gone. Only the badge hide and flag reset are skipped; the
    // campaign still starts.
    if (null != fragmentView) {
      final View campaignLayout = fragmentView.findViewById(R.id.top_cookie_area_container);
      campaignLayout.setVisibility(View.GONE);
      fragment.campaignShown = false;
    }
    
    Campaign.start(fragment.getActivity(), payload);
  }

  static {
    // Runs once when the class loads, building the join point description that onClick hands to
    // ClickAdvice.
    final SignatureFactory constructor = new SignatureFactory(CampaignAreaClickListener.class,
                                                              "CampaignAreaFragment.java");
    clickJoinPoint = constructor.createMethodExecution(
      constructor.parseMethod("1", "onClick",
                              "jp.belvevio.edyapp.android.view.top.fragment.CampaignAreaFragment$1",
                              "android.view.View", "view", "void"));
  }
}
