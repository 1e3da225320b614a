/*
 * Plain record of one placed element: its resizable group, scale, target size, active time window,
 * selection and loop flags, and a callback that takes an int value.
 */
package net.selrorel.engine.frames;

import net.selrorel.engine.library.shape.resizable.ResizableGroup;
import net.selrorel.engine.model.BaseElement;

public class ElementItem {
	
	public boolean sticker;
	public boolean looping;
	public BaseElement element;
	public IntListener callback;
	public ResizableGroup group;
	public double scaleX;
	public double scaleY;
	public int targetWidth;
	public int targetHeight;
	public long startTime;
	public long endTime;
	public boolean selected;

	/**
	 * Sticker items add a "_sticker" suffix to the oid, so oid "a1" gives "a1_sticker".
	 */
	public String getFileName() {
		if (this.sticker) {
			return String.format("%s_sticker", this.element.oid);
		}
		return this.element.oid;
	}
}
