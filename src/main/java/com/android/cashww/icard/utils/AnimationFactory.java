/*
 * Builds two half-length flip animations and sets them on a ViewAnimator just before showNext. The
 * current child turns from 0 to 90 degrees, then the next child turns from -90 to 0.
 */
package com.android.cashww.icard.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

/**
 * Card flips between the children of a ViewAnimator.
 */
public class AnimationFactory {

	private static final long FLIP_DURATION = 500;

	/** LEFT_RIGHT turns the view about its vertical axis, its left edge coming forward. */
	public enum FlipDirection {
		LEFT_RIGHT
	}

	/**
	 * Shows the next child of the animator (the first after the last): the shown child turns away
	 * over the first half of the flip, the next one turns in over the second half.
	 */
	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection direction) {
		Animation out = new FlipAnimation(0, 90, 0);
		// Starts 250 ms in, when the out half has ended with the old child edge-on, so the swap
		// itself is not seen.
		Animation in = new FlipAnimation(-90, 0, FLIP_DURATION / 2);
		viewAnimator.setOutAnimation(out);
		viewAnimator.setInAnimation(in);
		viewAnimator.showNext();
	}

	/** A turn about the view's vertical centre line, seen in perspective. */
	private static class FlipAnimation extends Animation {

		private final float fromDegrees;
		private final float toDegrees;
		private final Camera camera = new Camera();
		private float centerX;
		private float centerY;

		FlipAnimation(float fromDegrees, float toDegrees, long startOffset) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
			setDuration(FLIP_DURATION / 2);
			setStartOffset(startOffset);
			setFillAfter(false);
			// Each half accelerates; with fillAfter off, neither view keeps its rotation once its
			// half ends.
			setInterpolator(new AccelerateInterpolator());
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			centerX = width / 2f;
			centerY = height / 2f;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Linear in the interpolated time: the out half at 0.5 is at 45 degrees.
			float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
			Matrix matrix = t.getMatrix();
			// save and restore keep rotations on the reused camera from adding up over frames.
			camera.save();
			camera.rotateY(degrees);
			camera.getMatrix(matrix);
			camera.restore();
			// Moves the pivot from the top-left corner to the centre: shift the view to the
			// origin, rotate it, then shift it back.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
