/*
 * Two screen orientations; ProjectPack picks Port only for the direction "sero" and Land for
 * anything else.
 */
package net.selrorel.engine.frames;

enum Orientation {
	Land, Port
}
