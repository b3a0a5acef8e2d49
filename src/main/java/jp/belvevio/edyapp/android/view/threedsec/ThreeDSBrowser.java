package jp.belvevio.edyapp.android.view.threedsec;

import app.charge.AppUtils;
import util.ClickGuard;
import helper.LoginIdMismatchError;
import app.charge.WebViewHelper;

import app.dialog2.SerializableDialogViewListener;

import app.charge.callback.CreditCardCompleteDialogListener;

import app.dialog.StandardAlertDialogFragment;


import app.filter.fragment.LoadingFilterFragment;
import app.filter.fragment.WebViewReloadFilterFragment;

import app.util2.ToastHelper;

import app.edy.errors.ApplicationShareInfo;

import app.aspect.DoubleTapAspect;

import click.ClickTimer;
import analytics.AnalyticsTracker;

import threeds.charge.FinishActivityListener;
import threeds.charge.VerifyParams;

import params.DialogParams;

import toppage.TopPageParams;

import app.crash.ErrorReporter;

import entry.AppEntry;

import params.ThreeDSParams;

import touch.TouchListener;

import loading.LoadingAnimationListener;
import loading.LoadingFragment;
import loading.WebViewDialogFragment;

import base.BaseActivity;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import jp.belvevio.edyapp.android.common.util.EnvironmentUtil;
import jp.belvevio.edyapp.android.common.view.ResizeHandleWebView;
import jp.belvevio.edyapp.android.view.top.TopPage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the 3-D Secure page in a web view. It finishes with RESULT_OK once the page sends a
 * THREEDS_AUTH_INFO prompt, or opens the top page when the footer is tapped.
 */
public class ThreeDSBrowser
  extends BaseActivity
{
  public static final Invocation.InvocationTarget onCreateTarget;
  public static final Invocation.InvocationTarget onBackPressedTarget;
  /**
   * Set in onPageStarted and cleared in onPageFinished; while true, back presses are ignored.
   */
  public boolean pageLoading = false;
  /**
   * When true, onPageStarted shows LoadingFilterFragment instead of the fading LoadingFragment.
   */
  public boolean useFilter = false;
  /**
   * Set by onReceivedError and consumed by the next onPageFinished.
   */
  public boolean errorReceived = false;
  /**
   * Null until onCreate. Saved whole under "SAVE_INSTANCE_3DS_WEB_VIEW", so restoring reloads its
   * currentUrl.
   */
  public ThreeDSParams pageParams = null;
  
  static
  {
    SignatureFactory localSignatureFactory = new SignatureFactory(ThreeDSBrowser.class, "ThreeDSBrowser.java");
    onCreateTarget = localSignatureFactory.createMethodExecution(localSignatureFactory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.threedsec.ThreeDSBrowser", "android.os.Bundle", "savedInstanceState", "void"));
    onBackPressedTarget = localSignatureFactory.createMethodExecution(localSignatureFactory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.threedsec.ThreeDSBrowser", "", "", "void"));
  }
  
  public ThreeDSBrowser() {}
  
  @Override
  public final void onBackPressed()
  {
    AnalyticsTracker.track(SignatureFactory.createInvocation(onBackPressedTarget, this, this));
    // Ignored entirely while a page is loading.
    if (pageLoading) {
      return;
    }
    ResizeHandleWebView localWebView = (ResizeHandleWebView)findViewById(2131297357);
    // With history the user is asked to confirm leaving; FinishActivityListener handles the
    // positive choice. The web view is never navigated back from here.
    if (localWebView.canGoBack())
    {
      DialogParams localDialogParams = new DialogParams();
      FinishActivityListener localFinishActivityListener = new FinishActivityListener();
      String message = getString(2131756428);
      String positiveLabel = getString(2131755347);
      String negativeLabel = getString(2131755308);
      localDialogParams.message = message;
      localDialogParams.positiveLabel = positiveLabel;
      localDialogParams.positiveListener = localFinishActivityListener;
      localDialogParams.negativeLabel = negativeLabel;
      StandardAlertDialogFragment.showDialog(this, localDialogParams);
      return;
    }
    ToastHelper.show(getApplicationContext(), getString(2131756429));
  }
  
  @Override
  public final void onConfigurationChanged(Configuration paramConfiguration)
  {
    super.onConfigurationChanged(paramConfiguration);
  }
  
  @Override
  public final void onCreate(Bundle paramBundle)
  {
    CreditCardCompleteDialogListener.logJoinPoint(SignatureFactory.createInvocationWithArg(onCreateTarget, this, this, paramBundle));
    super.onCreate(paramBundle);
    // Must precede setContentView, or the platform throws.
    requestWindowFeature(1);
    setContentView(2131493208);
    String url;
    // A fresh start needs the "TRANSITION_PARAMETER" extra, since its url is read straight away. A
    // restore reloads the URL last recorded by onPageFinished.
    if (paramBundle == null)
    {
      ThreeDSParams.Transition localTransition = (ThreeDSParams.Transition)getIntent().getSerializableExtra("TRANSITION_PARAMETER");
      ThreeDSParams localThreeDSParams1 = new ThreeDSParams();
      pageParams = localThreeDSParams1;
      localThreeDSParams1.transition = localTransition;
      url = localTransition.url;
    }
    else
    {
      ThreeDSParams localThreeDSParams2 = (ThreeDSParams)paramBundle.getSerializable("SAVE_INSTANCE_3DS_WEB_VIEW");
      pageParams = localThreeDSParams2;
      url = localThreeDSParams2.currentUrl;
    }
    ResizeHandleWebView localResizeHandleWebView1 = (ResizeHandleWebView)findViewById(2131297357);
    BrowserWebViewClient localBrowserWebViewClient = new BrowserWebViewClient(this);
    localResizeHandleWebView1.setWebViewClient(localBrowserWebViewClient);
    BrowserChromeClient localBrowserChromeClient = new BrowserChromeClient(this);
    localResizeHandleWebView1.setWebChromeClient(localBrowserChromeClient);
    ResizeListener localResizeListener = new ResizeListener(this);
    localResizeHandleWebView1.setOnSizeChangedListener(localResizeListener);
    WebSettings localWebSettings = localResizeHandleWebView1.getSettings();
    // 2 is LOAD_NO_CACHE, so every load goes to the network.
    localWebSettings.setCacheMode(2);
    localResizeHandleWebView1.setScrollBarStyle(0);
    WebSettings localWebSettings2 = localResizeHandleWebView1.getSettings();
    // Scripts are needed for the injected log script and for the prompts handled in onJsPrompt.
    localWebSettings2.setJavaScriptEnabled(true);
    localWebSettings2.setSupportZoom(true);
    localWebSettings2.setBuiltInZoomControls(true);
    // Keep pinch zoom but hide the on-screen zoom buttons; older platforms need reflection
    try
    {
      if (EnvironmentUtil.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB))
      {
        localWebSettings2.setDisplayZoomControls(false);
      }
      else
      {
        Field localField = localWebSettings2.getClass().getDeclaredField("mBuiltInZoomControls");
        localField.setAccessible(true);
        localField.set(localWebSettings2, Boolean.valueOf(false));
      }
    }
    catch (Exception localException)
    {
      // If neither way works, built-in zoom is turned off entirely, pinch zoom included.
      localWebSettings2.setBuiltInZoomControls(false);
    }
    localWebSettings.setLoadWithOverviewMode(true);
    localWebSettings.setUseWideViewPort(true);
    // Lets window.open reach onCreateWindow, which shows the page in a WebViewDialogFragment.
    localWebSettings.setSupportMultipleWindows(true);
    localWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    localResizeHandleWebView1.setInitialScale(1);
    ApplicationShareInfo localApplicationShareInfo = ApplicationShareInfo.getInstance();
    // The transition must carry a card handle; its id selects the stored entry.
    String cardNo = pageParams.transition.cardHandle.getLabel();
    AppEntry localAppEntry = localApplicationShareInfo.getEntry(cardNo);
    // The user agent is replaced only for a known entry that is not active; unknown or active
    // entries keep the default.
    if ((localAppEntry != null) && (!localAppEntry.isActive())) {
      localWebSettings.setUserAgentString(WebViewHelper.buildUserAgent(localWebSettings, cardNo, this, "Grampus4NFC"));
    }
    TouchListener localTouchListener = new TouchListener(this);
    localResizeHandleWebView1.setOnTouchListener(localTouchListener);
    ImageView localImageView = (ImageView)findViewById(2131297351);
    Context localContext = getApplicationContext();
    DisplayMetrics localDisplayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
    int screenWidth = LoginIdMismatchError.screenWidth(localContext);
    float widthDp = screenWidth / localDisplayMetrics.scaledDensity;
    // Scale the footer image to the screen width, keeping its aspect ratio
    if ((480.0F < widthDp) || (320.0F < widthDp)) {
      localImageView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, LoginIdMismatchError.screenSize(localContext)[1] * screenWidth / LoginIdMismatchError.screenSize(localContext)[0]));
    }
    FooterOnClickListener localFooterOnClickListener = new FooterOnClickListener(this);
    localImageView.setOnClickListener(localFooterOnClickListener);
    if (EnvironmentUtil.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
      ((TextView)findViewById(2131297358)).setVisibility(8);
    }
    ResizeHandleWebView localResizeHandleWebView2 = (ResizeHandleWebView)findViewById(2131297357);
    String postData = pageParams.transition.postData;
    // Non-empty postData is sent as a POST body encoded with the platform default charset;
    // otherwise a plain GET is made.
    if (!AppUtils.isEmpty(postData))
    {
      byte[] arrayOfByte = postData.getBytes();
      localResizeHandleWebView2.postUrl(url, arrayOfByte);
      return;
    }
    localResizeHandleWebView2.loadUrl(url);
  }
  
  @Override
  public final void onDestroy()
  {
    // Clients and listener are detached before destroy so no callback reaches the dead activity. A
    // RuntimeException here is swallowed so teardown never crashes.
    super.onDestroy();
    try
    {
      ResizeHandleWebView localResizeHandleWebView = (ResizeHandleWebView)findViewById(2131297357);
      if (localResizeHandleWebView != null)
      {
        localResizeHandleWebView.setWebChromeClient(null);
        localResizeHandleWebView.setWebViewClient(null);
        localResizeHandleWebView.setOnSizeChangedListener(null);
        localResizeHandleWebView.destroy();
      }
      return;
    }
    catch (RuntimeException localRuntimeException) {}
  }
  
  @Override
  public final void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    ThreeDSParams localThreeDSParams = pageParams;
    String currentUrl = localThreeDSParams.currentUrl;
    paramBundle.putSerializable("SAVE_INSTANCE_3DS_WEB_VIEW", localThreeDSParams);
  }
  
  /**
   * Holds the activity weakly so web view callbacks do not keep a destroyed activity alive. Every
   * callback does nothing once it is gone or finishing.
   */
  public static final class BrowserWebViewClient
    extends WebViewClient
  {
    public final WeakReference<ThreeDSBrowser> browserRef;
    
    public BrowserWebViewClient(ThreeDSBrowser paramThreeDSBrowser)
    {
      browserRef = new WeakReference<>(paramThreeDSBrowser);
    }
    
    @Override
    public final void onPageFinished(WebView paramWebView, String paramString)
    {
      ThreeDSBrowser localThreeDSBrowser = browserRef.get();
      if ((localThreeDSBrowser != null) && (!localThreeDSBrowser.isFinishing()))
      {
        ThreeDSParams localThreeDSParams = localThreeDSBrowser.pageParams;
        super.onPageFinished(paramWebView, paramString);
        // Error path. A URL is recorded only if none was yet, the reload overlay gets the failed
        // URL, and both loading overlays are hidden.
        if (localThreeDSBrowser.errorReceived)
        {
          localThreeDSBrowser.errorReceived = false;
          if (localThreeDSParams.currentUrl == null) {
            localThreeDSParams.currentUrl = paramString;
          }
          LoadingFragment.hide(localThreeDSBrowser);
          ReloadListener localReloadListener = new ReloadListener();
          localReloadListener.url = paramString;
          WebViewReloadFilterFragment.show(localThreeDSBrowser, 2131297353, localReloadListener);
          LoadingFragment.hide(localThreeDSBrowser);
          LoadingFilterFragment.hide(localThreeDSBrowser, 2131297354);
        }
        else
        {
          localThreeDSParams.currentUrl = paramString;
          CookieSyncManager.getInstance().sync();
          WebViewHelper.JsBridgeScript.PROMPT_HTML_LOG.execJavaScript(paramWebView);
          // On the return URL page the loading overlay is left showing; the auth result for it
          // arrives through onJsPrompt.
          if (!paramString.equals(localThreeDSBrowser.pageParams.transition.returnUrl))
          {
            LoadingFragment.hide(localThreeDSBrowser);
            LoadingFilterFragment.hide(localThreeDSBrowser, 2131297354);
          }
        }
        // Cleared on both paths, so back presses and the next onPageStarted work again even after
        // an error.
        localThreeDSBrowser.pageLoading = false;
      }
    }
    
    @Override
    public final void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap)
    {
      ThreeDSBrowser localThreeDSBrowser = browserRef.get();
      // The pageLoading guard means redirects within one load show the loading overlay only once.
      if ((localThreeDSBrowser != null) && (!localThreeDSBrowser.isFinishing()) && (!localThreeDSBrowser.pageLoading))
      {
        localThreeDSBrowser.pageLoading = true;
        if (localThreeDSBrowser.useFilter)
        {
          LoadingFilterFragment.show(localThreeDSBrowser, 2131297354);
        }
        else
        {
          int i = LoadingFragment.viewId;
          FragmentManager localFragmentManager = localThreeDSBrowser.getSupportFragmentManager();
          Fragment localFragment = localFragmentManager.findFragmentById(2131297354);
          FragmentTransaction localBackStackRecord = localFragmentManager.beginTransaction();
          LoadingFragment localLoadingFragment;
          // An existing LoadingFragment in the container is reused; otherwise a new one is added
          // there.
          if ((localFragment != null) && ((localFragment instanceof LoadingFragment)))
          {
            localBackStackRecord.show(localFragment);
            localLoadingFragment = (LoadingFragment)localFragment;
          }
          else
          {
            localLoadingFragment = new LoadingFragment();
            localBackStackRecord.add(2131297354, localLoadingFragment, null);
          }
          localBackStackRecord.commitAllowingStateLoss();
          localFragmentManager.executePendingTransactions();
          Activity localActivity = localLoadingFragment.getActivity();
          // Fade the loading overlay in unless it is already animating or visible
          if ((localActivity != null) && (!localLoadingFragment.animating) && (localLoadingFragment.hidden))
          {
            FrameLayout localFrameLayout = (FrameLayout)localActivity.findViewById(2131296594);
            Animation localAnimation = AnimationUtils.loadAnimation(localActivity, jp.belvevio.edyapp.R.anim.fade_in);
            localAnimation.setDuration(150L);
            localAnimation.setAnimationListener(new LoadingAnimationListener(localLoadingFragment, localFrameLayout));
            if (localFrameLayout != null)
            {
              localLoadingFragment.hidden = false;
              localLoadingFragment.animating = true;
              localLoadingFragment.shown = false;
              localFrameLayout.startAnimation(localAnimation);
            }
          }
        }
        // Any reload overlay left from an earlier error goes away when a new load starts.
        WebViewReloadFilterFragment.remove(localThreeDSBrowser, 2131297353);
      }
    }
    
    @Override
    public final void onReceivedError(WebView paramWebView, int paramInt, String paramString1, String paramString2)
    {
      // Only the flag is set here; the reload overlay is shown by the following onPageFinished.
      ThreeDSBrowser localThreeDSBrowser = browserRef.get();
      if ((localThreeDSBrowser != null) && (!localThreeDSBrowser.isFinishing())) {
        localThreeDSBrowser.errorReceived = true;
      }
    }
    
    @Override
    public final boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString)
    {
      ThreeDSBrowser localThreeDSBrowser = browserRef.get();
      // Loading is cancelled only once the activity is gone or finishing; otherwise the web view
      // follows every link itself.
      return (localThreeDSBrowser == null) || (localThreeDSBrowser.isFinishing());
    }
  }
  
  public static final class BrowserChromeClient
    extends WebChromeClient
  {
    public final WeakReference<ThreeDSBrowser> browserRef;
    
    public BrowserChromeClient(ThreeDSBrowser paramThreeDSBrowser)
    {
      browserRef = new WeakReference<>(paramThreeDSBrowser);
    }
    
    @Override
    public final boolean onCreateWindow(WebView paramWebView, boolean paramBoolean1, boolean paramBoolean2, Message paramMessage)
    {
      ThreeDSBrowser localThreeDSBrowser = browserRef.get();
      if ((localThreeDSBrowser != null) && (!localThreeDSBrowser.isFinishing()))
      {
        // The new-window message is handed over through a static field for the
        // WebViewDialogFragment to take.
        WebViewDialogFragment.transportMessage = paramMessage;
        FragmentManager localFragmentManager = localThreeDSBrowser.getSupportFragmentManager();
        Fragment localFragment = localFragmentManager.findFragmentByTag("WEBVIEW_DIALOG_FRAGMENT_TAG");
        boolean hadDialog = (localFragment != null) && ((localFragment instanceof WebViewDialogFragment));
        Fragment localDialogFragment = new WebViewDialogFragment();
        localDialogFragment.setArguments(new Bundle());
        FragmentTransaction localBackStackRecord = localFragmentManager.beginTransaction();
        localBackStackRecord.add(localDialogFragment, "WEBVIEW_DIALOG_FRAGMENT_TAG");
        if (hadDialog) {
          localBackStackRecord.remove(localFragment);
        }
        localBackStackRecord.commitAllowingStateLoss();
      }
      // Returns true even when the activity is gone or finishing.
      return true;
    }
    
    @Override
    public final boolean onJsPrompt(WebView paramWebView, String paramString1, String paramString2, String paramString3, JsPromptResult paramJsPromptResult)
    {
      ThreeDSBrowser localThreeDSBrowser = browserRef.get();
      if ((localThreeDSBrowser != null) && (!localThreeDSBrowser.isFinishing()))
      {
        // The prompt message names the prompt type; LOG prompts are dismissed without a dialog.
        WebViewHelper.JsMethodInfo localPromptType = WebViewHelper.JsMethodInfo.getEnum(paramString2);
        switch (localPromptType)
        {
        case LOG: 
          paramJsPromptResult.cancel();
          break;
        // Missing keys give empty strings and malformed JSON gives two empty values. Either way
        // the activity finishes with a result rather than staying open.
        case THREEDS_AUTH_INFO: 
          VerifyParams localVerifyParams;
          try
          {
            JSONObject localJSONObject = new JSONObject(paramString3);
            localVerifyParams = new VerifyParams(localJSONObject.optString("PaRes"), localJSONObject.optString("MD"));
          }
          catch (JSONException localJSONException)
          {
            localVerifyParams = new VerifyParams("", "");
          }
          Intent localIntent = new Intent();
          localIntent.putExtra("RESULT_KEY_DATA", localVerifyParams);
          // -1 is RESULT_OK; the caller reads the VerifyParams under "RESULT_KEY_DATA".
          localThreeDSBrowser.setResult(-1, localIntent);
          localThreeDSBrowser.finish();
          paramJsPromptResult.cancel();
          return true;
        default: 
          return super.onJsPrompt(paramWebView, paramString1, paramString2, paramString3, paramJsPromptResult);
        }
      }
      // Also reached after a LOG prompt and when the activity is gone, so no prompt dialog is ever
      // shown in those cases.
      return true;
    }
    
    /**
     * Console messages are dropped.
     */
    @Override
    public final void onConsoleMessage(String paramString1, int paramInt, String paramString2) {}
  }
  
  /**
   * Footer visibility tracker. The first call records the web view height and footer height as the
   * baseline. Later calls show the footer once the view has grown back by exactly the footer
   * height, and hide it while the height differs. Example: baseline 1000 with footer 120, so a
   * view at 1120 with the footer gone shows it again, and a view at 700 with the footer visible
   * hides it.
   */
  public static final class ResizeListener
    implements ResizeHandleWebView.OnSizeChangedListener
  {
    public int initialHeight;
    public int footerHeight;
    public boolean first = true;
    public final WeakReference<FragmentActivity> activityRef;
    
    public ResizeListener(FragmentActivity paramFragmentActivity)
    {
      activityRef = new WeakReference<>(paramFragmentActivity);
    }
    
    @Override
    public final void onResize()
    {
      FragmentActivity localFragmentActivity = activityRef.get();
      if ((localFragmentActivity != null) && (!localFragmentActivity.isFinishing()))
      {
        View localView = (ImageView)localFragmentActivity.findViewById(2131297351);
        int webViewHeight = ((ResizeHandleWebView)localFragmentActivity.findViewById(2131297357)).getHeight();
        if (first)
        {
          first = false;
          initialHeight = webViewHeight;
          footerHeight = localView.getHeight();
        }
        else if (localView != null)
        {
          int knownFooterHeight = footerHeight;
          // The footer may have had no height yet when the baseline was taken, so a zero or
          // negative value is measured again here.
          if (knownFooterHeight <= 0) {
            knownFooterHeight = localView.getHeight();
          }
          footerHeight = knownFooterHeight;
          // Show the footer when the web view is back to its original size, hide it while shrunk (e.g. by the keyboard)
          boolean changed = true;
          boolean show;
          if ((initialHeight == webViewHeight - knownFooterHeight) && (localView.getVisibility() != 0))
          {
            show = true;
          }
          else if ((initialHeight != webViewHeight) && (localView.getVisibility() == 0))
          {
            show = false;
          }
          else
          {
            show = false;
            changed = false;
          }
          if (changed)
          {
            Message localMessage = Message.obtain();
            ResizeHandleWebView.ResizeTarget localVisibilityChange = new ResizeHandleWebView.ResizeTarget();
            localVisibilityChange.size = show ? 0 : 8;
            localVisibilityChange.view = localView;
            localMessage.obj = localVisibilityChange;
            // The change is posted to the handler rather than applied here, so the visibility
            // changes only after this size callback has returned.
            VisibilityHandler.INSTANCE.sendMessage(localMessage);
          }
        }
      }
    }
  }
  
  public static final class FooterOnClickListener
    implements View.OnClickListener
  {
    public static final Invocation.InvocationTarget clickTarget;
    public final WeakReference<ThreeDSBrowser> browserRef;
    
    static
    {
      SignatureFactory localSignatureFactory = new SignatureFactory(FooterOnClickListener.class, "ThreeDSBrowser.java");
      clickTarget = localSignatureFactory.createMethodExecution(localSignatureFactory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.threedsec.ThreeDSBrowser$FooterOnClickListener", "android.view.View", "view", "void"));
    }
    
    public FooterOnClickListener(ThreeDSBrowser paramThreeDSBrowser)
    {
      browserRef = new WeakReference<>(paramThreeDSBrowser);
    }
    
    @Override
    public final void onClick(View paramView)
    {
      // Tracking runs before the interval check, so rejected taps are tracked too.
      DoubleTapAspect.track(SignatureFactory.createInvocationWithArg(clickTarget, this, this, paramView));
      // Ignore rapid repeated taps; reset the last tap time if the clock went backwards
      try
      {
        if (ClickGuard.isAllowed(ClickTimer.lastClickTime))
        {
          ClickTimer.lastClickTime = System.currentTimeMillis();
          ThreeDSBrowser localThreeDSBrowser = browserRef.get();
          if ((localThreeDSBrowser != null) && (!localThreeDSBrowser.isFinishing()))
          {
            Invocation.InvocationTarget localInvocationTarget = ThreeDSBrowser.onCreateTarget;
            // Leaves for the top page and finishes this activity. Any Throwable is reported and
            // never propagated.
            LoadingFilterFragment.hide(localThreeDSBrowser, 2131297354);
            TopPage.startPage(localThreeDSBrowser, new TopPageParams.Transition(), false);
            localThreeDSBrowser.finish();
          }
        }
        else
        {
          long now = System.currentTimeMillis();
          if (now < ClickTimer.lastClickTime) {
            // Puts the stored time 500 ms before now, so it is no longer in the future.
            ClickTimer.lastClickTime = now - 500L;
          }
        }
      }
      catch (Throwable localThrowable)
      {
        ErrorReporter.getInstance().report(localThrowable);
      }
    }
  }
  
  public static final class ReloadListener
    implements SerializableDialogViewListener
  {
    /**
     * Set when the reload overlay is shown; while null, a tap does nothing.
     */
    public String url;
    
    @Override
    public final void onViewClick(FragmentActivity paramFragmentActivity, View paramView)
    {
      WebView localWebView = (WebView)paramFragmentActivity.findViewById(2131297357);
      String reloadUrl = url;
      if ((reloadUrl != null) && (localWebView != null))
      {
        // The old page is cleared before the failed URL is loaded again.
        localWebView.clearView();
        localWebView.loadUrl(reloadUrl);
        WebViewReloadFilterFragment.remove(paramFragmentActivity, 2131297353);
      }
    }
  }
  
  public static final class VisibilityHandler
    extends Handler
  {
    public static final VisibilityHandler INSTANCE = new VisibilityHandler();
    
    @Override
    public final void handleMessage(Message paramMessage)
    {
      ResizeHandleWebView.ResizeTarget localVisibilityChange = (ResizeHandleWebView.ResizeTarget)paramMessage.obj;
      localVisibilityChange.view.setVisibility(localVisibilityChange.size);
      // Drops the view reference so the recycled Message does not keep the view alive.
      paramMessage.obj = null;
    }
  }
}
