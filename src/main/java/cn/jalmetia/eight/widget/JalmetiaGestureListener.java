/*
 * Turns touch gestures into four callbacks: a tap, a long press, and a fling judged only by
 * horizontal travel between its first and last events.
 */
package cn.jalmetia.eight.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Passes taps, long presses and horizontal flings (over 50 px) to a GestureCallBack.
 */
public class JalmetiaGestureListener extends GestureDetector.SimpleOnGestureListener {

	private static final int FLING_MIN_DISTANCE = 50;

	private GestureCallBack callBack;

	public JalmetiaGestureListener(GestureCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		callBack.singleTap();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		callBack.longPress();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		// This is positive when the finger moved left: going from x=300 to x=240 gives 60, which
		// is over 50, so flingLeft runs. A travel of exactly 50 either way calls nothing, yet the
		// fling is still reported as handled.
		float distance = e1.getX() - e2.getX();
		if (distance > FLING_MIN_DISTANCE) {
			callBack.flingLeft();
		} else if (-distance > FLING_MIN_DISTANCE) {
			callBack.flingRight();
		}
		return true;
	}

	public interface GestureCallBack {
		void singleTap();

		void longPress();

		void flingLeft();

		void flingRight();
	}
}
