/*
 * Callback run with a RawDataWithError result that reports it to CardInfoFlow.trackResult,
 * together with the card's Edy number, its issuer id and the page's login state.
 */
package app.balance;

import felica.model.CardDetails;

import jp.belvevio.edyapp.android.common.livedata.RawDataWithError;
import jp.belvevio.edyapp.android.view.top.TopPage;

import kotlin.jvm.functions.Function1;

public final class BalanceDataCallback implements Function1 {
  public final CardInfoFlow presenter;
  public final CardDetails request;
  public final TopPage page;

  public BalanceDataCallback(CardDetails cardDetails, CardInfoFlow tracker, TopPage topPage) {
    super();
    this.presenter = tracker;
    this.request = cardDetails;
    this.page = topPage;
  }

  @Override
  public Object invoke(Object value) {
    RawDataWithError result = (RawDataWithError) value;
    CardInfoFlow presenter = this.presenter;
    if (result.hasData()) {
      // The two branches differ only in the fourth argument: the result's data as a String when
      // present, otherwise null. The login LiveData must hold a value, or unboxing it throws.
      presenter.trackResult(60,
        this.request.edyNo, this.request.issuerId, (String) result.data,
        page.viewModel.isLoggedIn().getValue().booleanValue());
    } else {
      presenter.trackResult(60,
        this.request.edyNo, this.request.issuerId, null,
        page.viewModel.isLoggedIn().getValue().booleanValue());
    }

    return null;
  }
}
