/*
 * Records one element's timed rotation span, with offsets, display flags and an optional resizable
 * group, and derives a rotation rate per time unit.
 */
package net.selrorel.engine.frames;

import net.selrorel.engine.library.shape.resizable.ResizableGroup;
import net.selrorel.engine.model.BaseElement;

public class ElementSegment {
	public BaseElement element;
	public double rate;
	public int endAngle;
	public int angle;
	public float offsetX;
	public float offsetY;
	public long start;
	public long end;
	public boolean sticker = false;
	public boolean selected = false;
	public ResizableGroup timing = null;
	public boolean looping = false;
	public boolean visible = true;

	public ElementSegment(BaseElement element, int angle, long start, long end) {
		this.element = element;
		this.start = start;
		this.end = end;
		this.angle = angle;
		// Rate is angle per time unit, e.g. angle 90 from start 0 to end 1000 gives 0.09; because
		// the division is in double, equal start and end give an infinite rate, or NaN when angle
		// is 0.
		this.rate = this.angle / (double) (this.end - this.start);
	}

	public String getFileName() {
		if (this.sticker) {
			return String.format("%s_sticker", this.element.oid);
		}
		return this.element.oid;
	}
}
