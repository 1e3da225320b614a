/*
 * Labeled span between a start time and an end time.
 */
package net.selrorel.engine.frames;

public class TimeRange {
	public String label;
	public long start;
	public long end;
}
