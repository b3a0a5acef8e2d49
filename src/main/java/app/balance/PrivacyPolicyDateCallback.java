/*
 * Handles the privacy policy date reply. On success it parses a revision date written in Japanese
 * year-month-day form and saves it to AppPrefs. A failed reply, an empty date or an unparseable
 * date leaves the stored value unchanged.
 */
package app.balance;

import app.charge.AppPrefs;
import app.privacy.PrivacyPolicyDateResponse;

import android.content.Context;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PrivacyPolicyDateCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

  @Override
  public void onStart(Context context, ApiRequest request, ApiAsyncTask task) {}

  @Override
  public void onFailure(ApiResponse response, Context context, ApiRequest request) {
    PrivacyPolicyDateResponse result = (PrivacyPolicyDateResponse) response;
    result.getHttpResponseCode();
  }

  @Override
  public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
    // The single M and d accept month and day with or without a leading zero when parsing and
    // write them without one, so the saved string takes one fixed form.
    DateFormat format = new SimpleDateFormat("yyyy年M月d日", Locale.JAPAN);
    PrivacyPolicyDateResponse result = (PrivacyPolicyDateResponse) response;
    String date = result.revisionDate;
    // isSuccess() is checked first, so revisionDate only has to be non-null for successful
    // replies; a ParseException returns without saving.
    if (result.isSuccess() && !date.isEmpty()) {
      Date parsed;
      try {
        parsed = format.parse(date);
      } catch (ParseException e) {
        return;
      }

      // Store the revision date in the normalised format.
      date = format.format(parsed);
      AppPrefs prefs = AppPrefs.getInstance(context);
      AppPrefs.PrefKey.PRIVACY_POLICY_REVISION_DATE.getManipulator().save(date, prefs);
    } else {
      result.getHttpResponseCode();
    }
  }
}
