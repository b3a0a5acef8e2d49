/*
 * Shows one charge detail: onCreate reads GiftChargeParams from the launch intent and finishes at
 * once if they are missing. Otherwise it wraps them in a new GiftChargeModel, sets the detail
 * layout, and places a GiftChargeFragment with the ENAVI filter, card number and issuer ID into
 * R.id.main_content. The model is rebuilt from the intent on every create.
 */
package jp.belvevio.edyapp.android.view.gift;

import android.os.Bundle;

import aspect.ActivityAspect;

import gifttype.GiftDisplayFilter;
import giftmodel.GiftChargeModel;
import jp.belvevio.edyapp.R;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import base.BaseActivity;

public class EnaviChargeListDetail extends BaseActivity {
    public static final Invocation.InvocationTarget onCreateJoinPoint;
    public GiftChargeModel model;

    static  {
        SignatureFactory factory;
        onCreateJoinPoint = (factory = new SignatureFactory(EnaviChargeListDetail.class, "EnaviChargeListDetail.java")).makeTarget(factory.makeMethodSignature("4",
                "onCreate",
                "jp.belvevio.edyapp.android.view.gift.EnaviChargeListDetail",
                "android.os.Bundle",
                "savedInstanceState",
                "void"));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // The join point is recorded before super.onCreate, so every create is recorded, including
        // one that finishes early.
        ActivityAspect.recordJoinPoint(SignatureFactory.createInvocationWithArg(onCreateJoinPoint, this, this, bundle));
        super.onCreate(bundle);
        GiftChargeModel.GiftChargeParams giftChargeParams = (GiftChargeModel.GiftChargeParams) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
        // With no parameters the activity finishes before any layout is set.
        if (giftChargeParams == null) {
            finish();
            return;
        }
        this.model = new GiftChargeModel();
        this.model.params = giftChargeParams;
        // The layout has to be set first, because the fragment is placed into R.id.main_content,
        // which this layout provides.
        setContentView(R.layout.edyapp_navi_gift_service_chargelist_detail);
        GiftChargeModel.GiftChargeParams params = this.model.params;
        GiftChargeFragment.showGiftCharge(this, R.id.main_content, GiftDisplayFilter.ENAVI, params.edyNo, params.issuerID);
    }
}
