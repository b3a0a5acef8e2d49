package jp.belvevio.edyapp.android.view.charge;

import android.os.Bundle;

import base.BaseActivity;
import tracking.TraceHelper;
import jp.belvevio.edyapp.R;
import mapping.PropertyCopier;
import model.IdInputModel;
import model.IdSelectModel;

/**
 * Pass-through screen. It turns its parameter into an input parameter, launches
 * PointChargeRakutenIdInput and finishes at once, so it never stays in front.
 */
public class PointChargeRakutenIdSelect extends BaseActivity {
    public static ki.c_2.a_2 ajc$tjp_0;

    public IdSelectModel model;

    static {
        ki.b_2 factory = new ki.b_2(PointChargeRakutenIdSelect.class, "PointChargeRakutenIdSelect.java");
        ajc$tjp_0 = factory.e(factory.d("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.PointChargeRakutenIdSelect", "android.os.Bundle", "savedInstanceState", "void"), 33);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        IdSelectModel.Parameter transitionParameter = null;
        TraceHelper.trace(ki.b_2.c(ajc$tjp_0, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_point_charge_rakuten_id_select);
        if (savedInstanceState == null) {
            transitionParameter = (IdSelectModel.Parameter) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            this.model = new IdSelectModel();
            this.model.parameter = transitionParameter;
        } else {
            // On recreation the model comes from the state saved under "SAVED_KEY_MODEL", not from
            // the intent.
            this.model = (IdSelectModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }
        IdSelectModel.Parameter parameter = this.model.parameter;
        IdInputModel.Parameter param = new IdInputModel.Parameter();
        PropertyCopier.copy(parameter, param);
        // Cleared after the copy, so the input screen gets no error action from this path.
        param.errorAction = null;
        PointChargeRakutenIdInput.launch(this, param);
        finish();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("SAVED_KEY_MODEL", this.model);
    }
}
