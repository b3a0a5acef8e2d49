/*
 * Forwards straight to the ID input screen. onCreate copies its IdSelectModel parameter into a new
 * IdInputModel.Parameter, clears that copy's errorAction, starts PointChargeRakutenIdInput and
 * finishes, so this screen does not stay open. The model is kept in the saved-state bundle and
 * read back on recreation; in that case the input screen is started again.
 */
package jp.belvevio.edyapp.android.view.charge;

import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import android.os.Bundle;

import base.BaseActivity;
import tracking.TraceHelper;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.params.ArgsMapper;
import model.IdInputModel;
import model.IdSelectModel;

public class PointChargeRakutenIdSelect extends BaseActivity {
    public static Invocation.InvocationTarget ajc$tjp_0;

    public IdSelectModel model;

    static {
        SignatureFactory factory = new SignatureFactory(PointChargeRakutenIdSelect.class, "PointChargeRakutenIdSelect.java");
        ajc$tjp_0 = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.PointChargeRakutenIdSelect", "android.os.Bundle", "savedInstanceState", "void"), 33);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        IdSelectModel.Parameter transitionParameter = null;
        TraceHelper.trace(SignatureFactory.createInvocationWithArg(ajc$tjp_0, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_point_charge_rakuten_id_select);
        if (savedInstanceState == null) {
            transitionParameter = (IdSelectModel.Parameter) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            this.model = new IdSelectModel();
            this.model.parameter = transitionParameter;
        } else {
            this.model = (IdSelectModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }
        IdSelectModel.Parameter parameter = this.model.parameter;
        IdInputModel.Parameter param = new IdInputModel.Parameter();
        // ArgsMapper.copy fills param from the select parameter; errorAction is cleared
        // afterwards, so any value the copy set for it is dropped.
        ArgsMapper.copy(parameter, param);
        param.errorAction = null;
        // launch starts the input screen for a result with param.requestCode, and finish follows
        // at once.
        PointChargeRakutenIdInput.launch(this, param);
        finish();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("SAVED_KEY_MODEL", this.model);
    }
}
