/*
 * Shows a static discover screen from its layout and sets its toolbar as the action bar with an up
 * button and no title. A screen hook runs before creation, and the up button acts like the back
 * button.
 */
package jp.belvevio.edyapp.android.view.top;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import hc.ScreenAspect;
import jp.belvevio.edyapp.R;


public class DiscoverPage
	extends androidx.appcompat.app.AppCompatActivity
{
	// onCreate の実行を表すジョインポイント
	public static Invocation.InvocationTarget onCreateJoinPoint;

	static
	{
		SignatureFactory factory = new SignatureFactory("DiscoverPage.java", DiscoverPage.class);
		// Built once at class load and reused by every onCreate call.
		onCreateJoinPoint = factory.makeStaticPart("method-execution",
				factory.makeMethodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.top.DiscoverPage", "android.os.Bundle",
						"savedInstanceState", "", "void"), 22);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Invocation joinPoint = SignatureFactory.createInvocationWithArg(onCreateJoinPoint, this, this, savedInstanceState);
		// Called before super.onCreate so the hook runs ahead of the normal activity setup.
		ScreenAspect.getInstance().beforeCreate(joinPoint);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_dw_menu_discover);

		Toolbar toolbar = (Toolbar) findViewById(R.id.home_dw_menu_discover_toolbar);
		setSupportActionBar(toolbar);
		// getSupportActionBar is only used after setSupportActionBar, so it refers to the layout's
		// toolbar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up navigation goes through the back behaviour instead of a parent activity. Returning
		// true marks the event as handled.
		onBackPressed();
		return true;
	}
}
