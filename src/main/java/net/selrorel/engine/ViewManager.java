/*
 * A stage that creates one active, touchable ResizableGroup registered as sceneMain, into which
 * pages are built. pauseScene empties that group so the next page starts from an empty scene.
 */
package net.selrorel.engine;

import android.content.Context;
import android.content.res.Resources;

import net.selrorel.engine.library.GameSurface;
import net.selrorel.engine.library.scene.Stage;
import net.selrorel.engine.library.shape.resizable.ResizableGroup;

public class ViewManager extends Stage {
	
	public GameSurface surface;
	
	public ViewManager(Context context, Resources resources, int width, int height, GameSurface surface) {
		super(context, resources, width, height);
		this.surface = surface;
		initScene();
	}
	public ResizableGroup scene;
	private void initScene() {
		scene = new ResizableGroup(this);
		addSprite("sceneMain",scene);
		scene.setActive(true);
		scene.setTouchable(true);
		
	}
	
	public void pauseScene() {
		scene.clearChildren();
	}
}
