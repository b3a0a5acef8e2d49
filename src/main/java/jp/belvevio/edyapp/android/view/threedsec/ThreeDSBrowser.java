/*
 * Shows a 3-D Secure card-check web page in a full-screen WebView and returns the check result to
 * the caller. onCreate loads the page from the intent's transition data, by GET or POST, or from
 * the URL saved on rotation. The nested client classes share the activity's pageLoading,
 * errorReceived and pageParams fields to show and hide loading overlays and to offer a reload
 * after an error. When the page sends the THREEDS_AUTH_INFO prompt, the PaRes and MD values are
 * set as the activity result and the activity finishes. The footer image leaves for the top page,
 * and it is hidden while the web view is shrunk.
 */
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

public class ThreeDSBrowser
  extends BaseActivity
{
  /**
   * Describe onCreate and onBackPressed for the tracking calls made when each is entered; both are
   * built once in the static block below.
   */
  public static final Invocation.InvocationTarget onCreateTarget;
  public static final Invocation.InvocationTarget onBackPressedTarget;
  /**
   * Set by onPageStarted and cleared by onPageFinished; while true, repeated start events and the
   * back key are ignored.
   */
  public boolean pageLoading = false;
  /**
   * Chooses which overlay onPageStarted shows: the filter fragment when true, the fading
   * LoadingFragment otherwise.
   */
  public boolean useFilter = false;
  /**
   * Set by onReceivedError and read and cleared by the next onPageFinished, which then shows the
   * reload filter instead of the page.
   */
  public boolean errorReceived = false;
  /**
   * Holds the transition data and the last finished URL; it is saved in onSaveInstanceState and
   * restored in onCreate.
   */
  public ThreeDSParams pageParams = null;
  
  static
  {
    SignatureFactory signatureFactory = new SignatureFactory(ThreeDSBrowser.class, "ThreeDSBrowser.java");
    onCreateTarget = signatureFactory.createMethodExecution(signatureFactory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.threedsec.ThreeDSBrowser", "android.os.Bundle", "savedInstanceState", "void"));
    onBackPressedTarget = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.threedsec.ThreeDSBrowser", "", "", "void"));
  }
  
  public ThreeDSBrowser() {}
  
  @Override
  public final void onBackPressed()
  {
    AnalyticsTracker.track(SignatureFactory.createInvocation(onBackPressedTarget, this, this));
    if (pageLoading) {
      return;
    }
    ResizeHandleWebView webView = (ResizeHandleWebView)findViewById(2131297357);
    if (webView.canGoBack())
    {
      DialogParams dialogParams = new DialogParams();
      FinishActivityListener finishListener = new FinishActivityListener();
      String message = getString(2131756428);
      String positiveLabel = getString(2131755347);
      String negativeLabel = getString(2131755308);
      dialogParams.message = message;
      dialogParams.positiveLabel = positiveLabel;
      dialogParams.positiveListener = finishListener;
      dialogParams.negativeLabel = negativeLabel;
      StandardAlertDialogFragment.showDialog(this, dialogParams);
      return;
    }
    ToastHelper.show(getApplicationContext(), getString(2131756429));
  }
  
  @Override
  public final void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }
  
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    CreditCardCompleteDialogListener.logJoinPoint(SignatureFactory.createInvocationWithArg(onCreateTarget, this, this, savedInstanceState));
    super.onCreate(savedInstanceState);
    requestWindowFeature(1);
    setContentView(2131493208);
    String url;
    if (savedInstanceState == null)
    {
      ThreeDSParams.Transition transition = (ThreeDSParams.Transition)getIntent().getSerializableExtra("TRANSITION_PARAMETER");
      ThreeDSParams newParams = new ThreeDSParams();
      pageParams = newParams;
      newParams.transition = transition;
      url = transition.url;
    }
    else
    {
      ThreeDSParams restoredParams = (ThreeDSParams)savedInstanceState.getSerializable("SAVE_INSTANCE_3DS_WEB_VIEW");
      pageParams = restoredParams;
      url = restoredParams.currentUrl;
    }
    ResizeHandleWebView webView = (ResizeHandleWebView)findViewById(2131297357);
    BrowserWebViewClient webViewClient = new BrowserWebViewClient(this);
    webView.setWebViewClient(webViewClient);
    BrowserChromeClient chromeClient = new BrowserChromeClient(this);
    webView.setWebChromeClient(chromeClient);
    ResizeListener resizeListener = new ResizeListener(this);
    webView.setOnSizeChangedListener(resizeListener);
    // Cache mode 2 makes each load go to the network and not to the cache.
    WebSettings settings = webView.getSettings();
    settings.setCacheMode(2);
    webView.setScrollBarStyle(0);
    WebSettings jsAndZoomSettings = webView.getSettings();
    jsAndZoomSettings.setJavaScriptEnabled(true);
    jsAndZoomSettings.setSupportZoom(true);
    jsAndZoomSettings.setBuiltInZoomControls(true);
    // Keep pinch zoom but hide the on-screen zoom buttons; older platforms need reflection
    try
    {
      if (EnvironmentUtil.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB))
      {
        jsAndZoomSettings.setDisplayZoomControls(false);
      }
      else
      {
        Field zoomControlsField = jsAndZoomSettings.getClass().getDeclaredField("mBuiltInZoomControls");
        zoomControlsField.setAccessible(true);
        zoomControlsField.set(jsAndZoomSettings, Boolean.valueOf(false));
      }
    }
    catch (Exception e)
    {
      jsAndZoomSettings.setBuiltInZoomControls(false);
    }
    // Overview mode, a wide viewport and an initial scale of 1 open the page zoomed out to its
    // full width.
    settings.setLoadWithOverviewMode(true);
    settings.setUseWideViewPort(true);
    // Pop-up windows are allowed so that BrowserChromeClient.onCreateWindow can host them in a
    // dialog fragment.
    settings.setSupportMultipleWindows(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    webView.setInitialScale(1);
    ApplicationShareInfo shareInfo = ApplicationShareInfo.getInstance();
    String cardNo = pageParams.transition.cardHandle.getLabel();
    AppEntry entry = shareInfo.getEntry(cardNo);
    // A custom user agent is used only when an entry exists for the card label and that entry is
    // not active; with no entry, the default agent is kept.
    if ((entry != null) && (!entry.isActive())) {
      settings.setUserAgentString(WebViewHelper.buildUserAgent(settings, cardNo, this, "Grampus4NFC"));
    }
    TouchListener touchListener = new TouchListener(this);
    webView.setOnTouchListener(touchListener);
    ImageView footerImage = (ImageView)findViewById(2131297351);
    Context appContext = getApplicationContext();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    int screenWidth = LoginIdMismatchError.screenWidth(appContext);
    // Converts the pixel width to dp, for example 1080 px at a scaled density of 3.0 gives 360 dp.
    float widthDp = screenWidth / displayMetrics.scaledDensity;
    // Scale the footer image to the screen width, keeping its aspect ratio
    if ((480.0F < widthDp) || (320.0F < widthDp)) {
      // Since 320 < widthDp is enough, any width over 320 dp scales the image. The height is the
      // screen height times width over the screen width. For example, a 1080x1920 screen gives
      // 1080x1920.
      footerImage.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, LoginIdMismatchError.screenSize(appContext)[1] * screenWidth / LoginIdMismatchError.screenSize(appContext)[0]));
    }
    FooterOnClickListener footerClickListener = new FooterOnClickListener(this);
    footerImage.setOnClickListener(footerClickListener);
    // From KitKat on, the text view with this id is set to GONE (8).
    if (EnvironmentUtil.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
      ((TextView)findViewById(2131297358)).setVisibility(8);
    }
    ResizeHandleWebView webViewToLoad = (ResizeHandleWebView)findViewById(2131297357);
    String postData = pageParams.transition.postData;
    // A non-empty postData is sent as the body of a POST to the URL; otherwise the URL is loaded
    // with GET.
    if (!AppUtils.isEmpty(postData))
    {
      byte[] postBody = postData.getBytes();
      webViewToLoad.postUrl(url, postBody);
      return;
    }
    webViewToLoad.loadUrl(url);
  }
  
  @Override
  public final void onDestroy()
  {
    super.onDestroy();
    try
    {
      ResizeHandleWebView webView = (ResizeHandleWebView)findViewById(2131297357);
      if (webView != null)
      {
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.setOnSizeChangedListener(null);
        webView.destroy();
      }
      return;
    }
    catch (RuntimeException e) {}
  }
  
  @Override
  public final void onSaveInstanceState(Bundle outState)
  {
    // Only pageParams is saved; onCreate reads it back under the same key and reloads its
    // currentUrl.
    super.onSaveInstanceState(outState);
    ThreeDSParams params = pageParams;
    String currentUrl = params.currentUrl;
    outState.putSerializable("SAVE_INSTANCE_3DS_WEB_VIEW", params);
  }
  
  /**
   * Holds the activity weakly so the WebView does not keep a destroyed activity alive. Each
   * callback does nothing once the activity is gone or finishing.
   */
  public static final class BrowserWebViewClient
    extends WebViewClient
  {
    public final WeakReference<ThreeDSBrowser> browserRef;
    
    public BrowserWebViewClient(ThreeDSBrowser browser)
    {
      browserRef = new WeakReference<>(browser);
    }
    
    @Override
    public final void onPageFinished(WebView view, String url)
    {
      ThreeDSBrowser browser = browserRef.get();
      if ((browser != null) && (!browser.isFinishing()))
      {
        ThreeDSParams params = browser.pageParams;
        super.onPageFinished(view, url);
        if (browser.errorReceived)
        {
          browser.errorReceived = false;
          if (params.currentUrl == null) {
            params.currentUrl = url;
          }
          LoadingFragment.hide(browser);
          ReloadListener reloadListener = new ReloadListener();
          reloadListener.url = url;
          WebViewReloadFilterFragment.show(browser, 2131297353, reloadListener);
          LoadingFragment.hide(browser);
          LoadingFilterFragment.hide(browser, 2131297354);
        }
        else
        {
          params.currentUrl = url;
          CookieSyncManager.getInstance().sync();
          WebViewHelper.JsBridgeScript.PROMPT_HTML_LOG.execJavaScript(view);
          // On the return URL page the loading overlays stay up, so that page is not shown while
          // its prompt is handled.
          if (!url.equals(browser.pageParams.transition.returnUrl))
          {
            LoadingFragment.hide(browser);
            LoadingFilterFragment.hide(browser, 2131297354);
          }
        }
        browser.pageLoading = false;
      }
    }
    
    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon)
    {
      ThreeDSBrowser browser = browserRef.get();
      if ((browser != null) && (!browser.isFinishing()) && (!browser.pageLoading))
      {
        browser.pageLoading = true;
        if (browser.useFilter)
        {
          LoadingFilterFragment.show(browser, 2131297354);
        }
        else
        {
          int loadingViewId = LoadingFragment.viewId;
          FragmentManager fragmentManager = browser.getSupportFragmentManager();
          Fragment existingFragment = fragmentManager.findFragmentById(2131297354);
          FragmentTransaction transaction = fragmentManager.beginTransaction();
          LoadingFragment loadingFragment;
          // An existing LoadingFragment in the container is shown again instead of adding a second
          // one.
          if ((existingFragment != null) && ((existingFragment instanceof LoadingFragment)))
          {
            transaction.show(existingFragment);
            loadingFragment = (LoadingFragment)existingFragment;
          }
          else
          {
            loadingFragment = new LoadingFragment();
            transaction.add(2131297354, loadingFragment, null);
          }
          transaction.commitAllowingStateLoss();
          // Running the pending transaction now attaches the fragment, so getActivity() below is
          // not null for a fragment that was just added.
          fragmentManager.executePendingTransactions();
          Activity activity = loadingFragment.getActivity();
          // Fade the loading overlay in unless it is already animating or visible
          if ((activity != null) && (!loadingFragment.animating) && (loadingFragment.hidden))
          {
            FrameLayout overlayFrame = (FrameLayout)activity.findViewById(2131296594);
            Animation fadeIn = AnimationUtils.loadAnimation(activity, jp.belvevio.edyapp.R.anim.fade_in);
            fadeIn.setDuration(150L);
            fadeIn.setAnimationListener(new LoadingAnimationListener(loadingFragment, overlayFrame));
            if (overlayFrame != null)
            {
              // The flags are set before the animation starts so that another start event during
              // the 150 ms fade does not start it again.
              loadingFragment.hidden = false;
              loadingFragment.animating = true;
              loadingFragment.shown = false;
              overlayFrame.startAnimation(fadeIn);
            }
          }
        }
        // Any reload filter left from an earlier error is removed once a new load begins.
        WebViewReloadFilterFragment.remove(browser, 2131297353);
      }
    }
    
    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
      ThreeDSBrowser browser = browserRef.get();
      if ((browser != null) && (!browser.isFinishing())) {
        browser.errorReceived = true;
      }
    }
    
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      ThreeDSBrowser browser = browserRef.get();
      return (browser == null) || (browser.isFinishing());
    }
  }
  
  /**
   * Hosts pop-up windows and handles the prompt messages the injected script sends back from the
   * page.
   */
  public static final class BrowserChromeClient
    extends WebChromeClient
  {
    public final WeakReference<ThreeDSBrowser> browserRef;
    
    public BrowserChromeClient(ThreeDSBrowser browser)
    {
      browserRef = new WeakReference<>(browser);
    }
    
    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
    {
      ThreeDSBrowser browser = browserRef.get();
      if ((browser != null) && (!browser.isFinishing()))
      {
        WebViewDialogFragment.transportMessage = resultMsg;
        FragmentManager fragmentManager = browser.getSupportFragmentManager();
        Fragment existingFragment = fragmentManager.findFragmentByTag("WEBVIEW_DIALOG_FRAGMENT_TAG");
        boolean hadDialog = (existingFragment != null) && ((existingFragment instanceof WebViewDialogFragment));
        Fragment dialogFragment = new WebViewDialogFragment();
        dialogFragment.setArguments(new Bundle());
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(dialogFragment, "WEBVIEW_DIALOG_FRAGMENT_TAG");
        if (hadDialog) {
          transaction.remove(existingFragment);
        }
        transaction.commitAllowingStateLoss();
      }
      return true;
    }
    
    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
    {
      ThreeDSBrowser browser = browserRef.get();
      if ((browser != null) && (!browser.isFinishing()))
      {
        WebViewHelper.JsMethodInfo promptType = WebViewHelper.JsMethodInfo.getEnum(message);
        switch (promptType)
        {
        case LOG: 
          result.cancel();
          break;
        case THREEDS_AUTH_INFO: 
          VerifyParams verifyParams;
          try
          {
            JSONObject json = new JSONObject(defaultValue);
            // optString gives an empty string for a missing key, so a payload without MD still
            // yields a VerifyParams.
            verifyParams = new VerifyParams(json.optString("PaRes"), json.optString("MD"));
          }
          catch (JSONException e)
          {
            // Unparseable JSON still finishes the activity, with empty PaRes and MD values.
            verifyParams = new VerifyParams("", "");
          }
          Intent resultIntent = new Intent();
          resultIntent.putExtra("RESULT_KEY_DATA", verifyParams);
          // Result code -1 is Activity.RESULT_OK; the caller reads the VerifyParams under
          // RESULT_KEY_DATA.
          browser.setResult(-1, resultIntent);
          browser.finish();
          result.cancel();
          return true;
        default: 
          return super.onJsPrompt(view, url, message, defaultValue, result);
        }
      }
      // With no live activity, the prompt is still reported as handled, so no dialog appears.
      return true;
    }
    
    @Override
    public final void onConsoleMessage(String message, int lineNumber, String sourceID) {}
  }
  
  /**
   * Hides the footer while the web view is shorter than its first measured height, such as while
   * the keyboard is open. It shows the footer again when the height is back.
   */
  public static final class ResizeListener
    implements ResizeHandleWebView.OnSizeChangedListener
  {
    /**
     * Web view height at the first callback; each later height is compared with it.
     */
    public int initialHeight;
    public int footerHeight;
    public boolean first = true;
    public final WeakReference<FragmentActivity> activityRef;
    
    public ResizeListener(FragmentActivity activity)
    {
      activityRef = new WeakReference<>(activity);
    }
    
    @Override
    public final void onResize()
    {
      FragmentActivity activity = activityRef.get();
      if ((activity != null) && (!activity.isFinishing()))
      {
        View footerView = (ImageView)activity.findViewById(2131297351);
        int webViewHeight = ((ResizeHandleWebView)activity.findViewById(2131297357)).getHeight();
        // The first call only records the reference heights and changes nothing.
        if (first)
        {
          first = false;
          initialHeight = webViewHeight;
          footerHeight = footerView.getHeight();
        }
        else if (footerView != null)
        {
          int knownFooterHeight = footerHeight;
          // A footer height of 0 or less means it was not laid out yet, so it is measured again
          // now.
          if (knownFooterHeight <= 0) {
            knownFooterHeight = footerView.getHeight();
          }
          footerHeight = knownFooterHeight;
          // Show the footer when the web view is back to its original size, hide it while shrunk (e.g. by the keyboard)
          boolean changed = true;
          boolean show;
          // For example, with initialHeight 1000 and a 200 px footer, a hidden footer gives a web
          // view of 1200; 1200 - 200 = 1000, so the footer is shown. A keyboard that shrinks the
          // view to 600 with the footer visible hides it.
          if ((initialHeight == webViewHeight - knownFooterHeight) && (footerView.getVisibility() != 0))
          {
            show = true;
          }
          else if ((initialHeight != webViewHeight) && (footerView.getVisibility() == 0))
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
            Message message = Message.obtain();
            ResizeHandleWebView.ResizeTarget visibilityChange = new ResizeHandleWebView.ResizeTarget();
            // Visibility 0 is VISIBLE and 8 is GONE.
            visibilityChange.size = show ? 0 : 8;
            visibilityChange.view = footerView;
            message.obj = visibilityChange;
            // The change is posted rather than applied here, so it runs on a later pass of the
            // handler's looper.
            VisibilityHandler.INSTANCE.sendMessage(message);
          }
        }
      }
    }
  }
  
  /**
   * Leaves the 3-D Secure page for the top page. Repeated taps are filtered through the shared
   * ClickTimer time.
   */
  public static final class FooterOnClickListener
    implements View.OnClickListener
  {
    public static final Invocation.InvocationTarget clickTarget;
    public final WeakReference<ThreeDSBrowser> browserRef;
    
    static
    {
      SignatureFactory signatureFactory = new SignatureFactory(FooterOnClickListener.class, "ThreeDSBrowser.java");
      clickTarget = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.threedsec.ThreeDSBrowser$FooterOnClickListener", "android.view.View", "view", "void"));
    }
    
    public FooterOnClickListener(ThreeDSBrowser browser)
    {
      browserRef = new WeakReference<>(browser);
    }
    
    @Override
    public final void onClick(View view)
    {
      DoubleTapAspect.track(SignatureFactory.createInvocationWithArg(clickTarget, this, this, view));
      // Ignore rapid repeated taps; reset the last tap time if the clock went backwards
      try
      {
        if (ClickGuard.isAllowed(ClickTimer.lastClickTime))
        {
          // The tap time is stored in a static field, so the guard covers every listener that
          // reads ClickTimer.lastClickTime.
          ClickTimer.lastClickTime = System.currentTimeMillis();
          ThreeDSBrowser browser = browserRef.get();
          if ((browser != null) && (!browser.isFinishing()))
          {
            Invocation.InvocationTarget createTarget = ThreeDSBrowser.onCreateTarget;
            // The filter overlay is hidden before the top page starts, and this activity finishes
            // so that back does not return here.
            LoadingFilterFragment.hide(browser, 2131297354);
            TopPage.startPage(browser, new TopPageParams.Transition(), false);
            browser.finish();
          }
        }
        else
        {
          long now = System.currentTimeMillis();
          if (now < ClickTimer.lastClickTime) {
            // For example, if the clock moved back to 10,000 ms, the stored time becomes 9,500, so
            // the guard can allow taps again.
            ClickTimer.lastClickTime = now - 500L;
          }
        }
      }
      catch (Throwable throwable)
      {
        // Any failure in the click path is reported and not thrown to the framework.
        ErrorReporter.getInstance().report(throwable);
      }
    }
  }
  
  /**
   * Serializable so it can be kept with the reload filter's dialog state. It holds the URL that
   * failed, set by onPageFinished.
   */
  public static final class ReloadListener
    implements SerializableDialogViewListener
  {
    public String url;
    
    @Override
    public final void onViewClick(FragmentActivity activity, View view)
    {
      // Does nothing when the URL or the web view is null. Otherwise it blanks the old page, loads
      // the URL again and removes the filter.
      WebView webView = (WebView)activity.findViewById(2131297357);
      String reloadUrl = url;
      if ((reloadUrl != null) && (webView != null))
      {
        webView.clearView();
        webView.loadUrl(reloadUrl);
        WebViewReloadFilterFragment.remove(activity, 2131297353);
      }
    }
  }
  
  /**
   * One shared handler applies footer visibility changes posted by ResizeListener. Its no-argument
   * constructor binds it to the looper of the thread that first loads this class.
   */
  public static final class VisibilityHandler
    extends Handler
  {
    public static final VisibilityHandler INSTANCE = new VisibilityHandler();
    
    @Override
    public final void handleMessage(Message message)
    {
      ResizeHandleWebView.ResizeTarget visibilityChange = (ResizeHandleWebView.ResizeTarget)message.obj;
      visibilityChange.view.setVisibility(visibilityChange.size);
      // The reference to the view is dropped so the recycled Message does not keep it alive.
      message.obj = null;
    }
  }
}
