/*
 * Assigns AutoChargeSettingComplete's six view fields from the inflated layout and clears them
 * again on unbind. The constructor looks up each id under the source view and casts it to the
 * field's type. findRequiredViewAsType throws if a view is missing or has the wrong type, and the
 * message names the field. unbind can run only once; a second call throws.
 */
package jp.belvevio.edyapp.android.view.autocharge;

import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

public class AutoChargeSettingComplete_ViewBinding implements Unbinder {
  public AutoChargeSettingComplete target;

  public AutoChargeSettingComplete_ViewBinding(AutoChargeSettingComplete target, View source) {
    this.target = target;

    // The field-name strings are used only in the exception message when a lookup fails.
    target.tvAchgsetcmp = Utils.findRequiredViewAsType(source, R.id.tv_achgsetcmp, "field 'tvAchgsetcmp'", TextView.class);
    target.tvAchgsetcmpM = Utils.findRequiredViewAsType(source, R.id.tv_achgsetcmp_m, "field 'tvAchgsetcmpM'", TextView.class);
    target.tlAchgsetcmpExp = Utils.findRequiredViewAsType(source, R.id.tl_achgsetcmp_exp, "field 'tlAchgsetcmpExp'", TableLayout.class);
    target.ascBtnBatteryM = Utils.findRequiredViewAsType(source, R.id.asc_btn_battery_m, "field 'ascBtnBatteryM'", Button.class);
    target.ascBtnApptop = Utils.findRequiredViewAsType(source, R.id.asc_btn_apptop, "field 'ascBtnApptop'", Button.class);
    target.tlAchgsetcmpMExp = Utils.findRequiredViewAsType(source, R.id.tl_achgsetcmp_m_exp, "field 'tlAchgsetcmpMExp'", TableLayout.class);
  }

  @Override
  public final void unbind() {
    AutoChargeSettingComplete target = this.target;
    // target is null only after a previous unbind, so a second call throws instead of clearing
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped first, so a later unbind sees null and fails fast.
    this.target = null;

    target.tvAchgsetcmp = null;
    target.tvAchgsetcmpM = null;
    target.tlAchgsetcmpExp = null;
    target.ascBtnBatteryM = null;
    target.ascBtnApptop = null;
    target.tlAchgsetcmpMExp = null;
  }
}
