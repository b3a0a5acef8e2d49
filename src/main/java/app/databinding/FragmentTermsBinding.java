package app.databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** View binding of layout/fragment_terms (TermsFragment): the root, the agree button, the Edy number row and the terms text. */
public final class FragmentTermsBinding {

    public final LinearLayout rootView;
    public final Button btnAgreeAndNext;
    public final TextView currentEdyNo;
    public final TextView termsMessage;

    public FragmentTermsBinding(LinearLayout rootView, Button btnAgreeAndNext, TextView currentEdyNo, TextView termsMessage) {
        this.rootView = rootView;
        this.btnAgreeAndNext = btnAgreeAndNext;
        this.currentEdyNo = currentEdyNo;
        this.termsMessage = termsMessage;
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
