/*
 * Shows the My Page registration screen and attaches one click listener to its button. onCreate
 * passes its call site to ActivityAspect.advise before super.onCreate, and it must set the layout
 * before looking up the button.
 */
package jp.belvevio.edyapp.android.view.mypage;

import android.os.Bundle;
import android.widget.Button;

import aspect.ActivityAspect;

import base.BaseActivity;

import jp.belvevio.edyapp.R;

import registration.MypageRegistClickListener;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public class MypageRegist extends BaseActivity {
    /**
     * Created once at class load. Each onCreate call pairs it with the current instance for the
     * advise call.
     */
    public static final Invocation.InvocationTarget onCreateSite;

    static {
        SignatureFactory factory = new SignatureFactory(MypageRegist.class, "MypageRegist.java");
        onCreateSite = factory.createSite(factory.createMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.mypage.MypageRegist", "android.os.Bundle",
                "savedInstanceState", "void"));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityAspect.advise(SignatureFactory.createInvocation(onCreateSite, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mypage_regist);

        Button draftBtn = (Button) findViewById(R.id.mypage_regist_draft_btn);
        draftBtn.setOnClickListener(new MypageRegistClickListener(this));
    }
}
