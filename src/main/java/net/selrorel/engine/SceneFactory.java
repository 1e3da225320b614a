/*
 * A Marker subclass that adds nothing but a no-argument constructor.
 */
package net.selrorel.engine;

import net.selrorel.engine.library.scene.Marker;

public class SceneFactory extends Marker {
	
	public SceneFactory()  {
		super();
	}
}
