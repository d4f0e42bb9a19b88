/*
 * Base for pages that live as views inside the main activity. Every page shares one static stack
 * whose bottom entry is the root page and whose top is the page on screen. pushPage slides the
 * current page out to the left and the new one in from the right. popPage reverses that, and
 * showAsRoot empties the stack and makes one page its only entry. After each move updateMenuState
 * lets the sliding menu drag only while the root page is on top.
 */
package com.vallebex.video.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.vallebex.video.MainActivity;
import com.vallebex.video.VallebexApplication;
import com.vallebex.video.support.GoogleTracker;
import com.vallebex.video.thirdlib.slidingmenu.SlidingMenu;

import java.util.Stack;

/**
 * base page
 */
public class BasePage {
	protected Context context;
	public MainActivity mainActivity;
	protected View rootView;
	/**
	 * Shared by all pages; entry 0 is the root and lastElement is the page currently shown.
	 */
	static Stack pageStack = new Stack();

	protected VallebexApplication app;
	protected String title;
	protected PageType pageType;

	public BasePage(Context context, int resourceId) {
		this.context = context;
		// Inflated without a parent; the activity is expected to attach rootView itself.
		rootView = LayoutInflater.from(context).inflate(resourceId, null);
		app = VallebexApplication.getInstance();
		mainActivity = app.getMainActivity();
	}

	/**
	 * Makes the view visible first so the slide is seen even on a hidden page. It then moves it
	 * horizontally for 300 ms with deceleration. When the first argument is true the listener
	 * hides the page once the slide ends. Example with width 480: pushPage slides the old page 0
	 * to -480 (hidden at the end) and the new page 480 to 0 (kept visible).
	 */
	private void animateSlide(Boolean visibileAfterEnd, float fromXDelta,
			float toXDelta) { // 本页水平滑动动画
		rootView.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(fromXDelta,
				toXDelta, 0.0f, 0.0f);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(300);
		animation.setStartOffset(0);

		animation.setAnimationListener(new SlideAnimationListener(this,
				visibileAfterEnd));
		rootView.startAnimation(animation);
	}

	private void popPage(boolean backToBottom, boolean animation) { // 页跳转
		// With fewer than two pages there is nothing to return to, so the call does nothing.
		if (pageStack.size() >= 2) {
			if (backToBottom) {
				// Back to root pops everything above entry 0; otherwise one page is popped.
				while (pageStack.size() > 1)
					pageStack.pop();
			} else {
				pageStack.pop();
			}
			onHide();
			// This page slides out to the right and is hidden when done, while the page now on top
			// slides in from the left or simply appears.
			animateSlide(true, 0, rootView.getWidth()); // 动画本页的退出
			if (animation) {
				currentPage().animateSlide(false, -rootView.getWidth(), 0); // 动画要跳转的页的显示
				currentPage().updateMenuState();
			} else {
				currentPage().rootView.setVisibility(View.VISIBLE);
				currentPage().updateMenuState();
				rootView.setVisibility(View.INVISIBLE); // 立即舍弃本页，目标页显示
			}
		}

	}

	public static BasePage currentPage() {
		return (BasePage) pageStack.lastElement();
	}// end function currentpage

	public final View findView(int resourceId) {
		return this.rootView.findViewById(resourceId);
	}// end function findView

	public Boolean onBackPressed() {
		mainActivity.getSlidingMenu().showMenu();
		return true;
	}// end function onBackPressed

	public final View getRootView() {
		return this.rootView;
	}// end function getRootView

	protected final void setMenuEnabled(boolean value) {
		mainActivity.getSlidingMenu().setSlidingEnabled(value);
	}// end function setMenuEnabled

	public final void goBack(boolean animation) {
		popPage(false, animation);
	}// end function goBack

	public final boolean isRoot() {
		// An empty stack counts as not root; otherwise compares by identity with the bottom entry.
		return pageStack.size() == 0 ? false : pageStack.get(0) == this;
	}// end function isRoot

	public void onEnter() {
		// Nothing
	}// end function onEnter

	public void onHide() {
		// Nothing
	}// end function onHide

	protected void updateMenuState() {
		// 谷歌自定义事件
		GoogleTracker.sendCustomDimension(title);
		// The menu can be dragged open only on the root page, so deeper pages are not covered by
		// it.
		if (isRoot()) {
			setMenuEnabled(true);
		} else {
			setMenuEnabled(false);
		}
	}

	public final SlidingMenu getMenu() {
		return mainActivity.getSlidingMenu();
	}// end function getMenu

	public final void showAsRoot() {
		// Every stacked page is hidden as it is removed, so only this page stays visible.
		while (!pageStack.isEmpty()) {
			BasePage page = (BasePage) pageStack.peek();
			page.rootView.setVisibility(View.INVISIBLE);
			pageStack.pop();
		}

		pageStack.push(this);
		this.onEnter();
		rootView.setVisibility(View.VISIBLE);
		updateMenuState();
	}// end function showAsRoot

	/**
	 * Must be called while a page is already on the stack, since currentPage reads lastElement.
	 */
	public final void pushPage() {
		BasePage current = currentPage();
		this.onEnter();

		current.animateSlide(true, 0, -rootView.getWidth());
		this.animateSlide(false, rootView.getWidth(), 0);
		// Pushed after the old top has been read and before updateMenuState, so isRoot sees this
		// page on top.
		pageStack.push(this);
		updateMenuState();
	}// end function pushPage

	public final void backToRoot() {
		popPage(true, true);
	}// end function backToRoot
}// end class
