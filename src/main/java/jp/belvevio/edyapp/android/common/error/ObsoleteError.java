/*
 * Shows the error_obsolete_message text with the fixed code 19900002001 in the dialog_complete
 * layout and relabels its button, whose ObsoleteErrorClickListener receives this activity. Unlike
 * the other error screens here, Back calls Start.restart instead of opening the top page.
 */
package jp.belvevio.edyapp.android.common.error;

import app.error.ObsoleteErrorClickListener;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import base.BaseActivity;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.start.Start;

/**
 * エラー画面のアクティビティ
 */
public class ObsoleteError extends BaseActivity {

	/** The join point of onCreate, which the button's listener names before it restarts the app. */
	public static final reflect.signature.Invocation.InvocationTarget joinPoint;

	static {
		// Built once at class load: the factory parses the name, owner, parameter type and name,
		// and return type of onCreate into a method-execution descriptor held in joinPoint.
		reflect.signature.SignatureFactory factory = new reflect.signature.SignatureFactory(ObsoleteError.class, "ObsoleteError.java");
		joinPoint = factory.createMethodExecution(factory.parseMethod("11", "onCreate", "jp.belvevio.edyapp.android.common.error.ObsoleteError", "android.os.Bundle", "savedInstanceState", "void"));
	}
	
	/**
	 * onCreate
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_complete);
		
		// 説明文
		String str_title = getString(R.string.error_obsolete_message);
		// The explanation goes in the title view, and the message view carries only the code line.
		TextView tv_title = (TextView) findViewById(R.id.textview_dialog_complete_title);
		tv_title.setText(str_title);
		
		TextView tv_message = (TextView) findViewById(R.id.textview_dialog_complete_message);
		tv_message.setText(getString(R.string.common_error_code, "19900002001"));
		
		// ボタンのテキスト
		Button btn_back_top_page = (Button) findViewById(R.id.button_back_top_page);
		btn_back_top_page.setText(getString(R.string.error_obsolete_button_message));
		// リスナ
		btn_back_top_page.setOnClickListener(
				new ObsoleteErrorClickListener(ObsoleteError.this));
	}
	
	/**
	 * onBackPressed
	 */
	@Override
	public final void onBackPressed() {
		Start.restart(this);
		finish();
	}
	
}
