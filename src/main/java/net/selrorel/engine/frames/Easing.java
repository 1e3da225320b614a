package net.selrorel.engine.frames;

import net.selrorel.engine.model.BaseElement;

public class Easing {
	public int index;
	public int startValue;
	public int endValue;
	public int steps;
	public static int TYPE_LINEAR = 0;
	public static int TYPE_EASE_IN = 1;
	public static int TYPE_EASE_OUT = 2;
	public static int TYPE_EASE_IN_OUT = 3;
	public int easingType = TYPE_EASE_IN_OUT;
	public BaseElement element;
	public boolean enabled = true;
	public boolean repeat = false;
	public long startTime;
	public long duration;
	public boolean paused = false;
	public boolean finished = false;

	public String getFileName() {
		if (this.repeat) {
			return String.format("%s_sticker", this.element.oid);
		}
		return this.element.oid;
	}

	double linear(double t, double p2, double p0, double p1) {
		return ((t / p2) * p1) + p0;
	}

	double easeIn(double t, double p2, double p0, double p1) {
		t = t / p2;
		return (t * (p1 * t)) + p0;
	}

	double easeOut(double t, double p2, double p0, double p1) {
		t = t / p2;
		return ((t - 2) * (-p1 * t)) + p0;
	}

	double easeInOut(double t, double p2, double p0, double p1) {
		t = t / (p2 / 2);
		if (t < 1) {
			return (t * ((p1 / 2) * t)) + p0;
		}
		--t;
		return (t * (t - 2) - 1) * (-p1 / 2) + p0;
	}
}
