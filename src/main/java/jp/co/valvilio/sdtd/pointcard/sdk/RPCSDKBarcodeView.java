/*
 * Draws the stored number as a CODE_128 bitmap sized to the view's current width and height,
 * building it again on every draw; setNumber stores the number and requests both a redraw and a
 * layout pass.
 */
package jp.co.valvilio.sdtd.pointcard.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import barcode.BarcodeImages;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

public class RPCSDKBarcodeView extends View {
	public String number;

	public RPCSDKBarcodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		String number = this.number;
		int width = getWidth();
		int height = getHeight();

		Bitmap b;
		try {
			b = BarcodeImages.createBitmap(number, BarcodeFormat.CODE_128, width, height);
		} catch (WriterException e) {
			// If encoding fails, the bitmap stays null and the draw leaves the view blank.
			b = null;
			e.getMessage();
		}
		if (b != null) {
			canvas.drawBitmap(b, 0, 0, null);
		}
	}

	public void setNumber(String number) {
		this.number = number;
		invalidate();
		requestLayout();
	}
}
