/*
 * Connects seven fields of a ChargeConfigInfoConfirm screen to their layout views, and nulls them
 * all on unbind: three TextViews, two LinearLayouts and two Buttons. The constructor performs
 * every lookup up front, so the screen fails at bind time rather than on first use if any view is
 * missing. unbind clears target before the fields, so only the first call succeeds and any later
 * call throws.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

public class ChargeConfigInfoConfirm_ViewBinding implements Unbinder {
  public ChargeConfigInfoConfirm target;

  public ChargeConfigInfoConfirm_ViewBinding(ChargeConfigInfoConfirm target, View source) {
    this.target = target;

    // Each lookup checks both the id and the class. A layout whose view under that id is of a
    // different type fails here with the quoted field name.
    target.cardNo = Utils.findRequiredViewAsType(source, R.id.cardNo, "field 'cardNo'", TextView.class);
    target.cardDtl = Utils.findRequiredViewAsType(source, R.id.cardDtl, "field 'cardDtl'", TextView.class);
    // The two LinearLayout fields hold containers, not controls, and are cast to LinearLayout, so
    // the layout must declare those ids as that type.
    target.defaultLyt = Utils.findRequiredViewAsType(source, R.id.defaultLyt, "field 'defaultLyt'", LinearLayout.class);
    target.myPageBtn = Utils.findRequiredViewAsType(source, R.id.myPageBtn, "field 'myPageBtn'", Button.class);
    target.chargeMethodLyt = Utils.findRequiredViewAsType(source, R.id.chargeMethodLyt, "field 'chargeMethodLyt'", LinearLayout.class);
    target.registButton = Utils.findRequiredViewAsType(source, R.id.registButton, "field 'registButton'", Button.class);
    target.tvUname = Utils.findRequiredViewAsType(source, R.id.tvUname, "field 'tvUname'", TextView.class);
  }

  @Override
  public final void unbind() {
    ChargeConfigInfoConfirm target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All seven fields are cleared so the screen holds no references to its views after unbinding;
    // any field added to the constructor needs a matching line here.
    target.cardNo = null;
    target.cardDtl = null;
    target.defaultLyt = null;
    target.myPageBtn = null;
    target.chargeMethodLyt = null;
    target.registButton = null;
    target.tvUname = null;
  }
}
