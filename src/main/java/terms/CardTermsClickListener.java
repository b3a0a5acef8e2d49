/*
 * Binds the card terms URL resource to the shared browser-opening click behaviour of
 * WebPageClickListener.
 */
package terms;

import android.app.Activity;

import jp.belvevio.edyapp.R;

/**
 * サービス規約メニューの「カードに関して」ボタン: カードの規約ページを開く.
 */
public final class CardTermsClickListener extends WebPageClickListener {
    public CardTermsClickListener(Activity activity) {
        super(activity, R.string.url_terms_card);
    }
}
