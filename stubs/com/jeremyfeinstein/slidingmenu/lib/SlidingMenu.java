// Stand-in for SlidingMenu's SlidingMenu: a FrameLayout holding a menu view behind a content view.
// Opening slides the content right so the menu shows, leaving behindOffset pixels of the content
// visible; a swipe opens or closes it, a tap on the visible content strip closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;

	/** A swipe anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View menu;
	private View content;
	private boolean menuShowing;
	private int behindOffset;
	private int touchModeAbove;
	private int shadowWidth;
	private Drawable shadow;
	private final int touchSlop;
	private float downX;
	private float downY;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The menu always slides in from the left (LEFT), the only mode here. */
	public void setMode(int mode) {
	}

	public void setBehindOffsetRes(int dimenRes) {
		behindOffset = getResources().getDimensionPixelSize(dimenRes);
		if (menu != null) {
			menu.setLayoutParams(menuParams());
		}
		applyState();
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setShadowWidthRes(int dimenRes) {
		shadowWidth = getResources().getDimensionPixelSize(dimenRes);
		invalidate();
	}

	public void setShadowDrawable(int drawableRes) {
		shadow = getContext().getDrawable(drawableRes);
		invalidate();
	}

	/**
	 * Switches at once, while the library's toggle animates the slide.
	 */
	public void toggle() {
		menuShowing = !menuShowing;
		applyState();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/** Puts view behind the content as the menu, replacing any previous menu. */
	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		addView(menu, 0, menuParams());
		applyState();
	}

	/** Puts view above the menu as the content, replacing any previous content. */
	public void setContent(View view, ViewGroup.LayoutParams params) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(content, params); // added last, so it is drawn over the menu
		applyState();
	}

	/** The menu fills the screen except the strip of content left visible when open. */
	private LayoutParams menuParams() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.rightMargin = behindOffset;
		return params;
	}

	private void applyState() {
		if (menu != null) {
			menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
		}
		if (content != null) {
			content.setTranslationX(menuShowing ? Math.max(0, getWidth() - behindOffset) : 0);
		}
		invalidate();
	}

	private float contentLeft() {
		return content == null ? 0 : content.getLeft() + content.getTranslationX();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyState(); // the open position depends on the width
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (menuShowing && shadow != null && shadowWidth > 0 && content != null) {
			int left = (int) contentLeft();
			shadow.setBounds(left - shadowWidth, content.getTop(), left, content.getBottom());
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// While open, the visible strip of content only serves to close the menu.
			return menuShowing && downX >= contentLeft();
		case MotionEvent.ACTION_MOVE:
			return isSwipe(ev.getX() - downX, ev.getY() - downY);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			return true;
		// The content never follows the finger; the library drags it, but this stub only toggles
		// on release.
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			boolean tap = Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop;
			if (isSwipe(dx, dy) || (menuShowing && tap && downX >= contentLeft())) {
				toggle();
			}
			return true;
		default:
			return true;
		}
	}

	/** A horizontal swipe that should close (leftwards, when open) or open (rightwards) the menu. */
	private boolean isSwipe(float dx, float dy) {
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		if (menuShowing) {
			return dx < 0;
		}
		if (dx < 0 || menu == null) {
			return false;
		}
		return touchModeAbove == TOUCHMODE_FULLSCREEN;
	}
}
