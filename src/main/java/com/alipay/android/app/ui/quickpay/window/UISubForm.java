/*
 * A form window that holds back the superclass's display step and, on dispose, restores the first
 * child of the "mini_layout" container. The first a(Activity, ViewGroup) call records the activity
 * and the root's first child. It then hands the superclass call to a listener given to
 * DisplayRotate3D.a. The animating flag makes later calls return at once until dispose clears it.
 * A Back event is handled by dispose, and every other event goes to the superclass. dispose reads
 * the activity stored by a(Activity, ViewGroup), so a(Activity, ViewGroup) has to run first.
 */
package com.alipay.android.app.ui.quickpay.window;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.android.app.exception.AppErrorException;
import com.alipay.android.app.ui.quickpay.event.ActionType;
import com.alipay.android.app.ui.quickpay.event.MiniEventArgs;
import com.alipay.android.app.ui.quickpay.uielement.BaseElement;
import com.alipay.android.app.ui.quickpay.widget.animation.DisplayRotate3D;
import com.alipay.android.app.util.LogUtils;
import com.alipay.android.app.util.ResUtils;

public class UISubForm extends UIFormWindow {
	BaseElement element;
	View childView;
	Activity activity;
	private boolean animating = false;

	protected UISubForm(MiniWindowManager wm) {
		super(wm);
	}

	@Override
	protected boolean B() {
		boolean dismissible = true;
		return dismissible;
	}

	@Override
	public void a(final Activity activity, final ViewGroup root)
			throws AppErrorException {
		if (animating)
			return;
		animating = true;
		this.activity = activity;
		// The original first child is kept so that the dispose callback can put it back after the
		// container is cleared.
		childView = root.getChildAt(0);
		ViewGroup rootView = (ViewGroup) this.activity.findViewById(ResUtils
				.a("mini_layout"));
		// show the form only once the rotate animation has finished
		DisplayRotate3D.a(rootView, new DisplayRotate3D.onCompletedListener() {
			@Override
			public void a() {
				try {
					// The superclass display only runs inside the listener, and AbstractUIForm.b
					// is set to false only if that call did not throw.
					UISubForm.super.a(activity, root);
					AbstractUIForm.b = false;
				} catch (AppErrorException e) {
					LogUtils.a(e);
				}
			}
		});
	}

	public void a(BaseElement element) {
		this.element = element;
	}

	@Override
	protected boolean a(ActionType actionType) {
		boolean accept = true;
		return accept;
	}

	@Override
	public boolean a(Object sender, MiniEventArgs e) {
		boolean handled = false;
		// Back consumes the event by disposing the window; any other type is passed to the
		// superclass and its result is returned.
		if (e.a().a == ActionType.Type.Back) {
			this.dispose();
			handled = true;
		} else {
			handled = super.a(sender, e);
		}
		return handled;
	}

	@Override
	protected boolean b(ActionType actionType) {
		return true;
	}

	@Override
	public void dispose() {
		super.dispose();
		// Clearing the flag here lets the next a(Activity, ViewGroup) call go ahead.
		animating = false;
		final ViewGroup rootView = (ViewGroup) activity
				.findViewById(ResUtils.a("mini_layout"));
		DisplayRotate3D.b(rootView, new DisplayRotate3D.onCompletedListener() {
			@Override
			public void a() {
				rootView.removeAllViews();
				rootView.addView(childView);
				// The references are released after the child is restored, so another dispose
				// needs a new a(Activity, ViewGroup) call first.
				activity = null;
				childView = null;
			}
		});
	}

	@Override
	public boolean w() {
		boolean ret = true;
		return ret;
	}

}
