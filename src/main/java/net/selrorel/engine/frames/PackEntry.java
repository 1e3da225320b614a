/*
 * Index record of one pack entry: its name, its byte offset counted from the start of the data
 * area, and its size.
 */
package net.selrorel.engine.frames;

class PackEntry {
	final ProjectPack pack;
	
	PackEntry(ProjectPack pack) {
		this.pack = pack;
	}
	
	String name;
	long offset;
	long size;
}
