/*
 * Builds view animations: one shared one-second fade-out, and two half-second vertical slides
 * measured in multiples of the view's own height.
 */
package com.ralviria.tykj.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

	public static AlphaAnimation hideAnimation;

	/**
	 * Creates the fade from full opacity to transparent on the first call only, and every later
	 * caller receives that same instance.
	 */
	public static AlphaAnimation getAlphaAnimation() {
		if (hideAnimation == null) {
			hideAnimation = new AlphaAnimation(1.0f, 0f);
			hideAnimation.setDuration(1000);
		}
		return hideAnimation;
	}

	/**
	 * Each call returns a new animation that moves the view from its place down by its full
	 * height.
	 */
	public static TranslateAnimation mShowAction() {
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		mHiddenAction.setDuration(500);
		return mHiddenAction;
	}

	/**
	 * Each call returns a new animation that moves the view from one own-height below its place up
	 * into it.
	 */
	public static TranslateAnimation mHideAction() {
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mHiddenAction.setDuration(500);
		return mHiddenAction;
	}
}
