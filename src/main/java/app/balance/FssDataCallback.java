/*
 * Callback that takes the FSS URL from a RawDataWithError result and then requests device card
 * info for the card tracked by CardInfoFlow. The outcome of that request is passed on through a
 * CardInfoForwarder.
 */
package app.balance;

import app.edy.request.DeviceCardInfoRequester;
import felica.model.CardDetails;

import jp.belvevio.edyapp.android.common.livedata.RawDataWithError;
import jp.belvevio.edyapp.android.view.top.TopPage;

import kotlin.jvm.functions.Function1;

public final class FssDataCallback implements Function1 {
  public final CardInfoFlow presenter;
  public final TopPage page;
  public final String idm;

  public FssDataCallback(String idm, CardInfoFlow tracker, TopPage topPage) {
    super();
    this.presenter = tracker;
    this.page = topPage;
    this.idm = idm;
  }

  @Override
  public Object invoke(Object value) {
    RawDataWithError result = (RawDataWithError) value;
    CardInfoFlow tracker = this.presenter;
    String currentFssUrl = "";
    // Without data the request still goes ahead, with an empty URL.
    if (result.hasData()) {
      currentFssUrl = (String) result.data;
    }
    CardInfoForwarder forwarder =
            new CardInfoForwarder(idm, tracker, this.page);
    CardDetails identity = tracker.cardIdentity;
    // tracker.cardIdentity must be set before this runs; its edyNo and issuerId are cast to
    // String.
    DeviceCardInfoRequester.execute(page, forwarder, (String) identity.edyNo,
            (String) identity.issuerId, currentFssUrl);
      return null;
  }
}
