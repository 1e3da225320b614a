/*
 * Video element with no behavior beyond BaseElement; createChild gives it kind 3.
 */
package net.selrorel.engine.model;

import android.content.Context;

public class VideoElement extends BaseElement {

	public VideoElement(Context context) {
		super(context);
	}
	
}
