/*
 * Predicate that accepts or rejects a string.
 */
package net.selrorel.engine.frames;

public interface StringFilter {
	public boolean accept(String s);
}
