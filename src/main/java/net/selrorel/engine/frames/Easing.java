/*
 * Holds a start and end point, a time window and state flags for one element's movement, plus
 * quadratic easing curves that map elapsed time t within duration to a value between begin and
 * begin + change.
 */
package net.selrorel.engine.frames;

import net.selrorel.engine.model.BaseElement;

public class Easing {
	public int endY;
	public int startX;
	public int startY;
	public int endX;
	public static int TYPE_LINEAR = 0;
	public static int TYPE_EASE_IN = 1;
	public static int TYPE_EASE_OUT = 2;
	public static int TYPE_EASE_IN_OUT = 3;
	public int easingType = TYPE_EASE_IN_OUT;
	public BaseElement element;
	public boolean enabled = true;
	public boolean repeat = false;
	public long startTime;
	public long endTime;
	public boolean paused = false;
	public boolean finished = false;

	public String getFileName() {
		if (this.repeat) {
			return String.format("%s_sticker", this.element.oid);
		}
		return this.element.oid;
	}

	/**
	 * Straight-line progress: at t = duration / 2 with begin 0 and change 100 this gives 50.
	 */
	double linear(double t, double duration, double begin, double change) {
		return ((t / duration) * change) + begin;
	}

	/**
	 * Quadratic curve that starts slowly: half the duration gives a quarter of change, e.g. 25 of
	 * 100.
	 */
	double easeIn(double t, double duration, double begin, double change) {
		t = t / duration;
		return (t * (change * t)) + begin;
	}

	/**
	 * Quadratic curve that slows toward the end: half the duration gives 75 of 100.
	 */
	double easeOut(double t, double duration, double begin, double change) {
		t = t / duration;
		return ((t - 2) * (-change * t)) + begin;
	}

	/**
	 * Time is counted in half durations, so the first half follows the slow start up to change / 2
	 * and the second half decelerates; t = 3/4 duration gives 87.5 of 100.
	 */
	double easeInOut(double t, double duration, double begin, double change) {
		t = t / (duration / 2);
		if (t < 1) {
			return (t * ((change / 2) * t)) + begin;
		}
		--t;
		return (t * (t - 2) - 1) * (-change / 2) + begin;
	}
}
