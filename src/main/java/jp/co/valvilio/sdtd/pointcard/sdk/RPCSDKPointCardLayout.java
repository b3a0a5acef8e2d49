/*
 * Inflates the point-card layout and shows the barcode number twice, as spaced text and as a
 * barcode image. It shows either the title or the warning depending on whether points are usable.
 * Clicks on the refresh icon and on the warning are routed to the refresh listener, which onClick
 * casts to BarcodeFragment.
 */
package jp.co.valvilio.sdtd.pointcard.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.PointCardManager;

import jp.belvevio.edyapp.R;

public class RPCSDKPointCardLayout extends LinearLayout implements
		View.OnClickListener {
	/**
	 * Declares no methods; it serves only as the type of the listener, which onClick casts to
	 * BarcodeFragment.
	 */
	public static interface RefreshListener {
	}

	public final TextView numberText;
	public final RPCSDKBarcodeView barcodeView;
	public final View titleView;
	public final View warningView;
	public RefreshListener refreshListener;

	public RPCSDKPointCardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.rpcsdk_pointcard_layout,
				this, true);
		barcodeView = (RPCSDKBarcodeView) findViewById(R.id.rpdsdk_barcode_image);
		numberText = (TextView) findViewById(R.id.rpcsdk_barcode_number);
		titleView = findViewById(R.id.rpcsdk_barcode_point_card_title);
		warningView = findViewById(R.id.rpcsdk_barcode_point_card_warning);
		warningView.setOnClickListener(this);
		findViewById(R.id.rpcsdk_refresh_icon).setOnClickListener(this);

		ViewGroup.LayoutParams params = barcodeView.getLayoutParams();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Barcode width in pixels: 160dp scaled by 1.98.
		params.width = (int) (metrics.density * 160.0F * 1.98);
		barcodeView.setLayoutParams(params);
	}

	public void setOnRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	public void setBarcodeNumber(String number) {
		String formatted;
		if (number == null) {
			formatted = null;
		} else {
			// Four spaces are appended after each complete group of four characters, and trailing
			// whitespace is then removed: "1234567890" becomes "1234    5678    90", and
			// "12345678" becomes "1234    5678". The barcode itself receives the unspaced number.
			formatted = number.replaceAll(".{4}", "$0    ").replaceAll(
					"\\s+$", "");
		}
		numberText.setText(formatted);
		barcodeView.setNumber(number);
	}

	public void setPointsUsable(boolean usable) {
		// Exactly one of the title and the warning is visible at any time.
		titleView.setVisibility(usable ? View.VISIBLE : View.GONE);
		warningView.setVisibility(usable ? View.GONE : View.VISIBLE);
	}

	@Override public final void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rpcsdk_refresh_icon) {
			// The listener must be a BarcodeFragment, or the cast throws. A refresh clears the
			// barcode, shows loading, marks it refreshing, then starts the refresher.
			BarcodeFragment barcodeView = null;
			if (refreshListener != null) {
				barcodeView = (BarcodeFragment) refreshListener;
				barcodeView.resetBarcode();
				barcodeView.showLoading();
				barcodeView.refreshing = true;
				PointCardManager.instance.getRefresher(barcodeView.getContext()).refresh();
			}
		} else if (id == R.id.rpcsdk_barcode_point_card_warning) {
			BarcodeFragment barcodeView = null;
			if (refreshListener != null) {
				barcodeView = (BarcodeFragment) refreshListener;
				barcodeView.showPointsInfo(false);
			}
		}
	}
}
