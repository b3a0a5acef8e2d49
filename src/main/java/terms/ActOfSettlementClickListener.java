/*
 * Starts ActOnSettlementOfFundsPage with an explicit intent from the activity held since
 * construction; no extras are passed.
 */
package terms;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import jp.belvevio.edyapp.android.view.top.ActOnSettlementOfFundsPage;

/**
 * おサイフサービス規約メニューの「資金決済に関する法律」ボタン: その表示画面を開く.
 */
public final class ActOfSettlementClickListener implements View.OnClickListener {
    private final Activity activity;

    public ActOfSettlementClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The new page stacks on the activity; nothing waits for a result.
        activity.startActivity(new Intent(activity, ActOnSettlementOfFundsPage.class));
    }
}
