/*
 * ChargeAuthMethod subclass with no body; every behavior is inherited unchanged.
 */
package app.charge.dialog;

import jp.belvevio.edyapp.android.view.charge.fragment.ChargeAuthMethod;

public final class DefaultChargeFragment extends ChargeAuthMethod {}
