/*
 * Opens the OsaifuServiceTermes menu screen on top of the holding activity with a plain explicit
 * intent.
 */
package terms;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import jp.belvevio.edyapp.android.view.top.OsaifuServiceTermes;

/**
 * サービス規約メニューの「おサイフサービス」ボタン: おサイフサービス規約メニューを開く.
 */
public final class OsaifuServiceClickListener implements View.OnClickListener {
    private final Activity activity;

    public OsaifuServiceClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // No extras are sent and no result is awaited.
        activity.startActivity(new Intent(activity, OsaifuServiceTermes.class));
    }
}
