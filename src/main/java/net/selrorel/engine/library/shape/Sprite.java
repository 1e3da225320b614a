/*
 * Base for stage objects whose position and size live in one RectF: x and y are its left and top
 * edges, and moving keeps the size. The stage calls onUpdate and onDraw while the sprite is
 * active, and routes each touch to a touch or miss hook according to isHit. saveState copies the
 * current geometry into the last fields.
 */
package net.selrorel.engine.library.shape;

import android.graphics.Canvas;
import android.graphics.RectF;

import net.selrorel.engine.library.scene.Stage;

public abstract class Sprite {
     protected float lastX;
     protected float lastY;
     protected float lastHeight;
     protected float lastWidth;
     protected float rotation;
     protected float scale = 1;

     protected int alpha;
     /**
      * Active starts true in init; touchable starts false, so a sprite is never hit until
      * setTouchable(true).
      */
     protected boolean active;
     protected boolean touchable;
     protected boolean visible;

     protected RectF bounds;
     protected RectF lastBounds;
     protected Stage stage;

     public Sprite() {
          init();
     }

     /**
      * Runs from the constructor, before subclass field initializers. An override must call
      * super.init, or bounds stays null and the geometry getters fail.
      */
     protected void init() {
          bounds = new RectF(0, 0, 0, 0);
          lastBounds = new RectF(0, 0, 0, 0);

          active = true;
     }

     public float getX() {
          return this.bounds.left;
     }

     public void setX(float x) {
          // Shifts right by the same amount to keep the width: left 10, right 50 and setX(30) give
          // left 30, right 70.
          this.bounds.right = this.bounds.right + x - this.bounds.left;
          this.bounds.left = x;
     }

     public void setY(float y) {
          this.bounds.bottom = this.bounds.bottom + y - this.bounds.top;
          this.bounds.top = y;
     }

     public void setAlpha(int alpha) {

     }

     public float getY() {
          return this.bounds.top;
     }

     public float getLastX() {
          return lastX;
     }

     public float getLastHeight() {
          return lastHeight;
     }

     public float getLastY() {
          return lastY;
     }

     public float getLastWidth() {
          return lastWidth;
     }

     /**
      * A width of zero or less makes bounds empty, so contains, and therefore isHit, always
      * returns false.
      */
     public void setWidth(float width) {
          this.bounds.right = this.bounds.left + width;
     }

     public void setHeight(float height) {
          this.bounds.bottom = this.bounds.top + height;
     }

     public float getWidth() {
          return (this.bounds.right - this.bounds.left);
     }

     public float getHeight() {
          return (this.bounds.bottom - this.bounds.top);
     }

     public void onUpdate(long millis) {
     }

     public void setActive(boolean active) {
          this.active = active;
     }

     public boolean isActive() {
          return active;
     }

     public void setTouchable(boolean touchable) {
          this.touchable = touchable;
     }

     /**
      * x and y are stage-local coordinates, as Stage passes them after toLocalX and toLocalY.
      */
     public boolean isHit(float x, float y) {
          return active && this.bounds.contains(x, y) && touchable;
     }

     public float getRotation() {
          return rotation;
     }

     public int getAlpha() {
          return alpha;
     }

     public void onDraw(Canvas canvas) {
     }

     public void saveState() {
          lastX = getX();
          lastY = getY();
          lastWidth = getWidth();
          lastHeight = getHeight();
     }

     public void setRotation(float rotation, float pivotX, float pivotY) {
     }

     public void recycle() {
     }

     public void onMissDown(float x, float y) {
     }

     public void onTouchDown(float x, float y) {
     }

     public void onTouchMove(float x, float y) {
     }

     public void onMissMove(float x, float y) {
     }

     public synchronized void onTouchUp(float x, float y) {
     }

     public void onMissUp(float x, float y) {
     }
}
