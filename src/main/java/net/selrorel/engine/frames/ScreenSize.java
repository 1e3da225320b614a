/*
 * Screen width and height from the project JSON, stored as floats, together with the pack they
 * belong to.
 */
package net.selrorel.engine.frames;

public class ScreenSize {

	final ProjectPack pack;
	public float width;
	public float height;

	public ScreenSize(ProjectPack project, double width, double height) {
		this.pack = project;
		this.width = (float)width;
		this.height = (float)height;
	}
	
}
