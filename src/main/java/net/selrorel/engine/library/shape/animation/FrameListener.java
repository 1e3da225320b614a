/*
 * Callback that FrameAnimation fires once its loop count runs out.
 */
package net.selrorel.engine.library.shape.animation;

public interface FrameListener {
	public void onAnimationEnd();
}
