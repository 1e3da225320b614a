/*
 * Callback that receives a single int value.
 */
package net.selrorel.engine.frames;

public interface IntListener {
	public void onValue(int value);
}
