/*
 * Sprite whose setBounds places the box at x, y with the given width and height, first through the
 * position and size setters, then by assigning all four edges of bounds directly.
 */
package net.selrorel.engine.library.shape;

public class BoxSprite extends Sprite {
     @Override
     public int getAlpha() {
          return alpha;
     }

     @Override
     public void setWidth(float width) {
          this.bounds.right = this.bounds.left + width;
     }

     public void setBounds(float x, float y, float width, float height) {
          setX(x);
          setY(y);
          setWidth(width);
          setHeight(height);

          bounds.left = x;
          bounds.right = x + width;
          bounds.top = y;
          bounds.bottom = y + height;
     }

     @Override
     public void setHeight(float height) {
          this.bounds.bottom = this.bounds.top + height;
     }
}
