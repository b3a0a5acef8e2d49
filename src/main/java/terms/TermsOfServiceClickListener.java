/*
 * Points WebPageClickListener at the terms-of-service URL resource; the parent opens it in a
 * browser.
 */
package terms;

import android.app.Activity;

import jp.belvevio.edyapp.R;

/**
 * おサイフサービス規約メニューの「サービス利用規約」ボタン: 利用規約ページを開く.
 */
public final class TermsOfServiceClickListener extends WebPageClickListener {
    public TermsOfServiceClickListener(Activity activity) {
        super(activity, R.string.url_terms_of_service);
    }
}
