/*
 * Shows the maintenance_rpp_stay layout and wires its back_button to
 * MaintenanceRppStayClickListener with this activity. Back opens the top page and then finishes
 * this screen.
 */
package jp.belvevio.edyapp.android.common.error;

import app.error.MaintenanceRppStayClickListener;
import toppage.TopPageParams;

import android.os.Bundle;
import android.widget.Button;

import base.BaseActivity;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

/**
 *  システムメンテナンス（RPP）画面
 */
public class SystemErrorMaintenanceWithRppStay extends BaseActivity {

	/**
	 * onCreate
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintenance_rpp_stay);

		Button btn_back_top_page = (Button) findViewById(R.id.back_button);
		btn_back_top_page.setOnClickListener(new MaintenanceRppStayClickListener(SystemErrorMaintenanceWithRppStay.this));
	}

	/**
	 * onBackPressed
	 */
	@Override
	public final void onBackPressed() {
		// A fresh TopPageTransition with false is the same call the other error screens here make
		// on Back.
		TopPage.startTopPage(this, new TopPageParams.TopPageTransition(), false);
		finish();
	}
}
