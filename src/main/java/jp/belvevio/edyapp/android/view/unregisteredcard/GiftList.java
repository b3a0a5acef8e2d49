/*
 * Hosts the gift list screen. After the aspect call and setting the layout, it adds a new
 * GiftListFragment to the container under a fixed tag.
 */
package jp.belvevio.edyapp.android.view.unregisteredcard;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import lifecycle.ActivityCreateAspect;

import base.BaseActivity;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import jp.belvevio.edyapp.R;

public class GiftList extends BaseActivity {

    /**
     * Describes onCreate for ActivityCreateAspect.
     */
    public static final Invocation.InvocationTarget ON_CREATE_STATIC_PART;

    static {
        SignatureFactory factory = new SignatureFactory(GiftList.class, "GiftList.java");
        ON_CREATE_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.unregisteredcard.GiftList", "android.os.Bundle",
                "savedInstanceState", "void"));
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        ActivityCreateAspect.beforeCreate(
                SignatureFactory.makeInvocation(ON_CREATE_STATIC_PART, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_list);

        int noFlags = GiftListFragment.NO_FLAGS;
        FragmentManager fragmentManager = getSupportFragmentManager();
        GiftListFragment fragment = new GiftListFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // add is used, not replace, and it runs on every onCreate, including recreation.
        transaction.add(R.id.gift_list_fragment_container, fragment, "GIFT_CHARGE_FRAGMENT_TAG");
        // Allowing state loss keeps the commit from throwing after state is saved, at the risk of
        // losing the add.
        transaction.commitAllowingStateLoss();
    }
}
