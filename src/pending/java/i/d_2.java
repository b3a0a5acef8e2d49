/*
 * Action mode backed by an ActionBarContextView and a MenuBuilder. It forwards menu events to the
 * callback held in f and mirrors title, subtitle and custom view onto the context view in d. A
 * menu change re-runs i(), which passes the menu to f.c, then calls n() on the context view's
 * presenter when one exists. c() calls f.b only the first time, using h as the flag.
 */
package i;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuPresenter;

import java.lang.ref.WeakReference;

public final class d_2 extends a_2 implements MenuBuilder.Callback {
	public boolean h;
	public MenuBuilder i;
	public Context c;
	public a_2.a_3 f;
	public ActionBarContextView d;

	public WeakReference<View> g;

	@Override
	public final boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
		return f. a (this, item);
	}

	@Override
	public final void onMenuModeChange(MenuBuilder menu) {
		i();
		final ActionMenuPresenter presenter = d.d_5;
		if (presenter != null)
			presenter. n ();
	}

	@Override
	public final void c() {
		if (!h) {
			h = true;
			f.b(this);
		}
	}

	@Override
	public final View d() {
		return g != null ?
				g.get():
				null;
	}

	@Override
	public final MenuBuilder e() {
		return this.i;
	}

	@Override
	public final MenuInflater f() {
		return new f_2(d.getContext ());
	}

	@Override
	public final CharSequence g() {
		return d.getSubtitle();
	}

	@Override
	public final CharSequence h() {
		return d. getTitle ();
	}

	@Override
	public final void i() {
		MenuBuilder menu = this.i;
		this.f. c (this, menu);
	}

	@Override
	public final boolean j() {
		return d.t;
	}

	@Override
	public final void k(View view) {
		d.setCustomView(view);
		// A null view clears g, so d() returns null rather than an old view.
		this.g = view != null ?
				new WeakReference<View>(view):
				null;
	}

	@Override
	public final void l(int subId) {
		// Resource ids are resolved through c and passed to m; n does the same for titles through
		// o.
		m(c.getString(subId));
	}

	@Override
	public final void m(CharSequence subtitle) {
		d.setSubtitle(subtitle);
	}

	@Override
	public final void n(int titleId) {
		o(c.getString (titleId));
	}

	@Override
	public final void o(CharSequence title) {
		d.setTitle(title);
	}

	@Override
	public final void p(boolean titleOptional) {
		// b is inherited from a_2; the flag is kept there as well as applied to the view.
		this.b = titleOptional;
		d.setTitleOptional(titleOptional);
	}
}
