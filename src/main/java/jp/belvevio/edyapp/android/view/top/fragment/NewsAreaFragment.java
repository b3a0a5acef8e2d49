/*
 * Manages the bell-icon news area on the top screen, fed by two independent fetches, NEWS and
 * NOTICE. Each NewsLoadCallback stores its byte response in newsResult or noticeResult and calls
 * showNewsIfNeeded. That method makes the whole fragment view visible and sets newsShown or
 * noticeShown when CookieOptions says to. Tapping the bell logs an event and runs
 * openTopAnnouncement. It turns the two flags into a DisplayType, opens the announcement screen,
 * clears the flags, copies the unhandled website version values to their handled keys in AppPrefs
 * and hides the view. Responses and flags are kept in the instance state, so a recreated fragment
 * restores them and fetches only what is missing.
 */
package jp.belvevio.edyapp.android.view.top.fragment;

import app.charge.AppPrefs;
import app.charge.AppUtils;
import app.charge.ViewHelpers;

import app.click.topmenu.TopPageViewModel;

import app.edy.errors.ApplicationShareInfo;

import balance.CookieOptions;

import app.aspect.DoubleTapAspect;

import announcement.AnnouncementModel.Parameter;
import announcement.AnnouncementModel.Parameter.DisplayType;

import entry.AppEntry;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import advice.ClickAdvice;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiRequestExecutor;
import edy.net.request.ApiResponse;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.io.UnsupportedEncodingException;
import java.lang.invoke.MethodHandles;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;
import jp.belvevio.edyapp.android.view.announcement.TopAnnouncement;

import app.crash.ErrorReporter;

public class NewsAreaFragment extends Fragment {

  /**
   * One instance per request. infoType chooses which field and flag receive the result, and any
   * type other than NEWS is handled as NOTICE.
   */
  public static final class NewsLoadCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

    @NonNull
    public final CookieOptions infoType;

    /**
     * Weak, so an outstanding request does not keep a destroyed fragment reachable; a collected
     * fragment makes the result be dropped.
     */
    @NonNull
    public final WeakReference<NewsAreaFragment> fragmentRef;

    public NewsLoadCallback(@NonNull NewsAreaFragment fragment, @NonNull CookieOptions type) {
      this.infoType = type;
      this.fragmentRef = new WeakReference<>(fragment);
    }
    
    /**
     * Nothing to do when the request starts.
     */
    @Override
    public final void onStart(@NonNull Context context, @Nullable ApiRequest apiRequest,
                              @NonNull ApiAsyncTask task) {
    }
  
    /**
     * Failures are ignored. The matching result field stays null, so a later recreation fetches
     * that type again.
     */
    @Override
    public final void onFailure(@NonNull ApiResponse apiResponse,
                                @Nullable Context context, @Nullable ApiRequest apiRequest) {
    }
  
    @Override
    public final void onSuccess(@NonNull ApiResponse apiResponse,
                                 @Nullable Context context, @Nullable ApiRequest apiRequest) {
      final ApiRequestExecutor.ByteResponse response = (ApiRequestExecutor.ByteResponse) apiResponse;
      final NewsAreaFragment fragment = fragmentRef.get();
      if (null != fragment) {
        // Enum constants are singletons, so the identity comparison picks the branch correctly.
        if (infoType == CookieOptions.NEWS) {
          fragment.newsResult = response;
          fragment.showNewsIfNeeded(CookieOptions.NEWS, response);
        } else {
          fragment.noticeResult = response;
          fragment.showNewsIfNeeded(CookieOptions.NOTICE, response);
        }
      }
    }
  }

  // --------------------------------------------------------------------------------------------
  
  public TopPageViewModel viewModel;

  /**
   * True once NEWS content was judged worth showing. Cleared by openTopAnnouncement and persisted
   * across recreation.
   */
  public boolean newsShown = false;

  /**
   * Same as newsShown, for NOTICE content.
   */
  public boolean noticeShown = false;

  /**
   * Last NEWS response; null until a NEWS fetch succeeds.
   */
  public ApiRequestExecutor.ByteResponse newsResult;

  /**
   * Last NOTICE response; null until a NOTICE fetch succeeds.
   */
  public ApiRequestExecutor.ByteResponse noticeResult;

  /**
   * Serves both types; the parameter named newsResult shadows the field and may hold a NOTICE
   * response.
   */
  public final void showNewsIfNeeded(@NonNull CookieOptions type, @NonNull ApiRequestExecutor.ByteResponse newsResult) {
    // An unsuccessful response is reported and changes neither visibility nor flags.
    if (!newsResult.isSuccess()) {
      ErrorReporter.getInstance().report(new UnexpectedCaseException());
      return;
    }
    
    // The fragment's root view is the container for both types, so either type alone makes the
    // whole area visible.
    final View newsContainer = this.getView();
    if (null == newsContainer) {
      return;
    }
    try {
      final String result = new String(newsResult.body, "Shift-JIS");
      // This only ever shows the area and sets flags. Nothing here hides it or clears a flag.
      if (CookieOptions.isNeedShowAndUpdatePrefs(type, result, this.getContext())) {
        newsContainer.setVisibility(View.VISIBLE);
        if (type == CookieOptions.NEWS) {
          newsShown = true;
        } else {
          noticeShown = true;
        }
      }
    } catch (UnsupportedEncodingException e) {
      ErrorReporter.getInstance().report(new UnexpectedCaseException(e));
    }
  }
  
  // ---------------------------------------------------------------------------------------------

  public final void openTopAnnouncement() {
    final DisplayType param;
    // Example: newsShown false and noticeShown true selects ANNOUNCEMENT; both true selects BOTH;
    // neither selects NONE.
    if (newsShown && noticeShown) {
      param = DisplayType.BOTH;
    } else if (newsShown) {
      param = DisplayType.INFO;
    } else if (noticeShown) {
      param = DisplayType.ANNOUNCEMENT;
    } else {
      param = DisplayType.NONE;
    }

    final Parameter args = new Parameter();
    args.pageType = param;
    // Returned as a raw list, so each element is cast to AppEntry where it is read.
    final ArrayList entries = ApplicationShareInfo.getInstance().listActive();
    // The name of the first active entry becomes userAgent (the card number the pages are opened for); with an empty list it stays
    // unset.
    if (!entries.isEmpty()) {
      // Only the first entry is used, even when several are active.
      String name = ((AppEntry) entries.get(0)).details.edyNo;
      args.userAgent = name;
    }
    // Must be non-null. Otherwise starting the activity throws, and the bell listener's catch
    // reports it.
    final ComponentActivity activity = getActivity();
    
    // Transition to Information screen
    final Intent intent = new Intent(activity, TopAnnouncement.class);
    intent.putExtra("TRANSITION_PARAMETER", args);
    // requestCode comes from the Parameter, so the result is delivered to the activity and not to
    // this fragment.
    activity.startActivityForResult(intent, args.requestCode);

    // Hide flag (information, notice)
    newsShown = false;
    noticeShown = false;

    // ------------------------------------------------------------------------------------

    AppPrefs prefs = AppPrefs.getInstance(getContext());
    // WebSite-Information
    // copy current unhandled version to handled
    String uinfo1 = (String) AppPrefs.PrefKey.UNHANDLED_INFO_WEBSITE_LATEST_1.getManipulator().get(prefs);
    AppPrefs.Manipulator hinfo1Mnp = AppPrefs.PrefKey.HANDLED_INFO_WEBSITE_LATEST_1.getManipulator();
    String hinfo1 = (String) hinfo1Mnp.get(prefs);
    // Copying happens only when the unhandled value is non-empty and differs from the handled one.
    // Example: unhandled "b" and handled "a" writes "b"; equal values write nothing; an empty
    // unhandled value leaves the handled key as it is.
    if (!AppUtils.isEmpty(uinfo1)) {
      if (!uinfo1.equals(hinfo1)) {
        hinfo1Mnp.set(uinfo1, prefs);
      }
    }

    // -----------------------------------------------------------------------------------------

    // WebSite-Announcement
    // copy current unhandled version to handled
    prefs = AppPrefs.getInstance(getContext());
    // Applies the same copy rule to the announcement keys.
    String ual1 = (String) AppPrefs.PrefKey.UNHANDLED_ANNOUNCEMENT_WEBSITE_LATEST_1.getManipulator().get(prefs);
    AppPrefs.Manipulator halm1 = AppPrefs.PrefKey.HANDLED_ANNOUNCEMENT_WEBSITE_LATEST_1.getManipulator();
    String hal = (String) halm1.get(prefs);
    if (!AppUtils.isEmpty(ual1)) {
      if (!ual1.equals(hal)) {
        halm1.set(ual1, prefs);
      }
    }

    // The view may be gone by now; the preference updates above happen regardless.
    final View newsContainer = this.getView();
    if (null == newsContainer) {
      return;
    }
    // Hidden until a later fetch or restore makes showNewsIfNeeded show it again.
    newsContainer.setVisibility(View.GONE);
  }

  /**
   * Builds a request for the URL resource of infoType with a timeout of 5. It runs on the shared
   * thread pool, so the NEWS and NOTICE fetches may finish in either order.
   */
  public final void loadInfo(CookieOptions infoType) {
    final ApiRequest request = new ApiRequest();
    request.setUrl(getContext().getString(infoType.getUrlId()));
    request.setTimeout(5);
    new ApiAsyncTask<>(
      this.getContext(),
      request,
      new CookieOptions.ResponseSpec(),
      new ApiRequestExecutor.ByteResponse(),
      new NewsLoadCallback(this, infoType)
    ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated layout becomes the view whose visibility showNewsIfNeeded and
    // openTopAnnouncement toggle.
    final View v = inflater.inflate(R.layout.fragment_top_information_area, container);
    return v;
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Save information status
    outState.putSerializable("SAVED_KEY_NEWS", this.newsResult);
    outState.putSerializable("SAVED_KEY_NOTICE", this.noticeResult);
    // The flags are saved separately because the area may have been shown from a response that is
    // not re-fetched.
    outState.putBoolean("SAVED_KEY_NEWS_UPD", this.newsShown);
    outState.putBoolean("SAVED_KEY_NOTICE_UPD", this.noticeShown);
  }

  @Override
  public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Scoped to the activity, so this ViewModel instance is shared with other fragments of the
    // same activity.
    viewModel = new ViewModelProvider(this.requireActivity()).get(TopPageViewModel.class);
    final View s = getView();
    // Starts hidden on every creation; only showNewsIfNeeded makes it visible.
    s.setVisibility(View.GONE);
    // Apply listener to information button
    final View btn = s.findViewById(R.id.top_information_area_button);
    // Opening announcements runs only through this button.
    btn.setOnClickListener(new View.OnClickListener() {
      public static final Invocation.InvocationTarget clickJoinPoint;

      @Override
      public final void onClick(View v) {
        ClickAdvice.beforeClick(SignatureFactory.makeJP(clickJoinPoint, this, this, v));
        try {
          if (ViewHelpers.isClickAllowed(DoubleTapAspect.lastClickTime)) {
            // This uses the same static last-click time as the other top-screen buttons.
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();
            // The log is sent before the screen opens, while requireActivity still has an activity
            // to return.
            viewModel.sendLogForCurrentUser(requireActivity(), "top_icon_bell");
            openTopAnnouncement();
          } else {
            long currentTimeMillis = System.currentTimeMillis();
            // Clock went backwards: pull the last click time back
            if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
              // Example: lastClickTime 10000 with the clock now at 9000 becomes 8500.
              DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
            }
          }
        } catch (Throwable t) {
          ErrorReporter.getInstance().report(t);
        }
      }
      static {
        // lookupClass yields this anonymous listener class, the class the join point describes.
        SignatureFactory constructor =
          new SignatureFactory(MethodHandles.lookup().lookupClass(), "NewsAreaFragment.java");
        clickJoinPoint = constructor.createMethodExecution(constructor.parseMethod(
          "1",
          "onClick",
          "jp.belvevio.edyapp.android.view.top.fragment.NewsAreaFragment$1",
          "android.view.View", "view", "void"));
      }
    });

    // On first time load
    if (null == savedInstanceState) {
      // Both requests run at once; each callback independently decides whether to show the area.
      loadInfo(CookieOptions.NOTICE);
      loadInfo(CookieOptions.NEWS);
      return;
    }

    // On recreate
    // - Restore received result
    this.newsResult = (ApiRequestExecutor.ByteResponse) savedInstanceState.getSerializable("SAVED_KEY_NEWS");
    // Either saved result may be null if its fetch had not succeeded before saving.
    this.noticeResult = (ApiRequestExecutor.ByteResponse) savedInstanceState.getSerializable("SAVED_KEY_NOTICE");
    // - Restore shown (updated) status
    this.newsShown = savedInstanceState.getBoolean("SAVED_KEY_NEWS_UPD");
    // Restored flags stay true even if the re-check below does not show the view, because
    // showNewsIfNeeded never clears them. openTopAnnouncement therefore still counts them.
    this.noticeShown = savedInstanceState.getBoolean("SAVED_KEY_NOTICE_UPD");
    // - Show if needed. Load if received result is empty
    if (null == this.newsResult) {
      loadInfo(CookieOptions.NEWS);
    } else {
      showNewsIfNeeded(CookieOptions.NEWS, this.newsResult);
    }

    if (null == this.noticeResult) {
      loadInfo(CookieOptions.NOTICE);
    } else {
      showNewsIfNeeded(CookieOptions.NOTICE, this.noticeResult);
    }
  }
}
