/*
 * Interface for reporting when a slide starts and when it ends, with the end event carrying one
 * int.
 */
package com.ixtanex.smartcut.widget;

public interface SlidingEvent {
	class SlidingMotionEvent {
		public int intParam;
	}
	void	 onSlidingStart();
	void     onSlidingEnd(SlidingMotionEvent event);
}
