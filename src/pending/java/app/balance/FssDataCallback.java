package app.balance;

import app.service.CardInfoRequester;
import app.util2.CardIdentity;

import jp.belvevio.edyapp.android.common.livedata.RawDataWithError;
import jp.belvevio.edyapp.android.view.top.TopPage;

import kotlin.jvm.functions.Function1;

public final class FssDataCallback implements Function1 {
  public final EventTracker presenter;
  public final TopPage page;
  public final String idm;

  public FssDataCallback(String idm, EventTracker tracker, TopPage topPage) {
    super();
    this.presenter = tracker;
    this.page = topPage;
    this.idm = idm;
  }

  @Override
  public Object invoke(Object value) {
    RawDataWithError result = (RawDataWithError) value;
    EventTracker tracker = this.presenter;
    // An unsuccessful lookup passes an empty FSS URL rather than null.
    String currentFssUrl = "";
    if (result.isSuccessful()) {
      currentFssUrl = (String) result.data;
    }
    CardInfoForwarder forwarder =
            new CardInfoForwarder(idm, tracker, this.page);
    CardIdentity identity = tracker.cardIdentity;
    // Issuer id and card number come from the tracker's identity, while the idm field goes only to
    // the forwarder.
    CardInfoRequester.request(page, forwarder, (String) identity.issuerId,
            (String) identity.edyNo, currentFssUrl);
      return null;
  }
}
