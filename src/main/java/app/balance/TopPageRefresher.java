/*
 * Callback that, given a TopPage, refreshes it through its logic object and returns null.
 */
package app.balance;

import jp.belvevio.edyapp.android.view.top.TopPage;

import kotlin.jvm.functions.Function1;

public final class TopPageRefresher implements Function1 {
  
  @Override
  public Object invoke(Object value) {
    TopPage page = (TopPage) value;
    page.logic.refresh();
    return null;
  }
}
