/*
 * Fills a white triangle that spans the whole view, with its direction read from attribute index 0
 * of Styleables.triangleView, defaulting to 0.
 */
package jp.co.valvilio.sdtd.pointcard.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import res.Styleables;

public class RPCSDKTriangleView extends View {
	public final int direction;
	public final Paint paint;

	public RPCSDKTriangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(
		attrs, Styleables.triangleView, 0, 0);
		try {
			direction = a.getInteger(0, 0);
		} finally {
			a.recycle();
		}
		paint = new Paint();
		paint.setColor(Color.WHITE);
	}

	@Override public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();

		Path path = new Path();
		// Direction 0 starts the path at the origin and points down; in a 100×50 view it runs
		// (0,0), (50,50), (100,0). Any other value gives an upward triangle with its apex at the
		// top centre.
		if (direction == 0) {
			path.lineTo(width / 2, height);
			path.lineTo(width, 0);
			path.lineTo(0, 0);
		} else {
			path.moveTo(0, height);
			path.lineTo(width / 2, 0);
			path.lineTo(width, height);
			path.lineTo(0, height);
		}
		path.close();
		canvas.drawPath(path, paint);
	}
}
