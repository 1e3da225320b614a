/*
 * A Group whose width and height can be set directly, by moving the right or bottom edge relative
 * to the left or top edge.
 */
package net.selrorel.engine.library.shape.resizable;

import net.selrorel.engine.library.scene.Stage;
import net.selrorel.engine.library.shape.group.Group;

public class ResizableGroup extends Group {

	public ResizableGroup() {

		super();
	}

	public ResizableGroup(Stage stage) {
		super(stage);
	}

	public void setWidth(float value) {
		bounds.right = bounds.left + value;
	}

	public void setHeight(float value) {
		bounds.bottom = bounds.top + value;
	}
}
