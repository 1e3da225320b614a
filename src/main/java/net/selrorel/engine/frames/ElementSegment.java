package net.selrorel.engine.frames;

import net.selrorel.engine.library.shape.resizable.ResizableGroup;
import net.selrorel.engine.model.BaseElement;

public class ElementSegment {
	public BaseElement element;
	public double rate;
	public int index;
	public int frames;
	public float offsetX;
	public float offsetY;
	public long start;
	public long end;
	public boolean sticker = false;
	public boolean selected = false;
	public ResizableGroup timing = null;
	public boolean looping = false;
	public boolean visible = true;

	public ElementSegment(BaseElement element, int alpha, long start, long end) {
		this.element = element;
		this.start = start;
		this.end = end;
		this.frames = alpha;
		this.rate = this.frames / (double) (this.end - this.start);
	}

	public String getFileName() {
		if (this.sticker) {
			return String.format("%s_sticker", this.element.oid);
		}
		return this.element.oid;
	}
}
