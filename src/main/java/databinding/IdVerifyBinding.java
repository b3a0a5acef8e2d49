package databinding;

import android.widget.Button;
import android.widget.LinearLayout;

/**
 * View binding of layout/id_verify (IdVerify): the root, the caption row of the "not now" button,
 * the "not now" button and the button to the verification page.
 */
public final class IdVerifyBinding {

    public final LinearLayout rootView;
    public final LinearLayout notNowBtnCaption;
    public final Button notNowBtn;
    public final Button toIdVerifyBtn;

    public IdVerifyBinding(LinearLayout rootView, LinearLayout notNowBtnCaption, Button notNowBtn, Button toIdVerifyBtn) {
        this.rootView = rootView;
        this.notNowBtnCaption = notNowBtnCaption;
        this.notNowBtn = notNowBtn;
        this.toIdVerifyBtn = toIdVerifyBtn;
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
