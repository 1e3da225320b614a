/*
 * Empty class, with no fields or methods of its own.
 */
package net.selrorel.engine.library.scene;

public class Marker {
}
