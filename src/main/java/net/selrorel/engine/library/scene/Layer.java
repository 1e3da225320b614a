/*
 * Base for per-frame game logic with empty hooks: the render thread calls onUpdate once per pass
 * with elapsed milliseconds, and subclasses override load and the touch hooks as needed.
 */
package net.selrorel.engine.library.scene;

import android.content.Context;

import java.util.HashMap;

public class Layer {
     protected int width;
     protected int height;
     protected Context context;
     protected HashMap registry = null;

     public Layer(Context context, int width, int height) {
          this.context = context;
          this.width = width;
          this.height = height;
     }

     public void load() {

     }

     public void onTouchUp(float x, float y) {

     }

     public void onUpdate(long elapsed) {

     }

     public void onTouchDown(float x, float y) {

     }

     public void onTouchMove(float x, float y) {

     }
}
