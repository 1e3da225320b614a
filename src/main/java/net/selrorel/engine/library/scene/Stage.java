/*
 * Draws sprites at a fixed logical size into an offscreen bitmap, then scales that bitmap into a
 * centred rectangle of the real view. Touches go the other way: they are mapped back to logical
 * coordinates and offered to every sprite as a hit or a miss. The sprite list is locked both
 * during drawing, on the render thread, and during touch dispatch, on the UI thread.
 * updateViewport must run before touches arrive, since scale starts at 0.
 */
package net.selrorel.engine.library.scene;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

import net.selrorel.engine.library.shape.Sprite;

public class Stage {
     protected Context context;
     protected Resources resources;
     protected int width;
     protected int height;
     protected float touchX;
     protected float touchY;

     private Paint paint;
     /**
      * Sized from the constructor's width and height; setWidth and setHeight later change only the
      * fields, not this buffer or sourceRect.
      */
     private Bitmap buffer;
     private Canvas bufferCanvas;
     private Rect sourceRect;
     private Rect destRect;
     /**
      * Insertion order is both the draw order, so later sprites paint over earlier ones, and the
      * touch dispatch order.
      */
     private LinkedList sprites;
     private LinkedList spareSprites;
     private float scale;
     private float scaleY;
     private int savedWidth;
     private int savedHeight;
     protected HashMap spriteMap;

     public Stage(Context context, Resources resources, int width, int height) {
          this.resources = resources;
          this.context = context;
          this.width = width;
          this.height = height;

          paint = null;
          buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
          bufferCanvas = new Canvas(buffer);
          sourceRect = new Rect();
          sourceRect.left = 0;
          sourceRect.right = width;
          sourceRect.top = 0;
          sourceRect.bottom = height;
          destRect = new Rect();
          destRect.left = 0;
          destRect.right = width;
          destRect.top = 0;
          destRect.bottom = height;

          sprites = new LinkedList<Sprite>();
          spareSprites = new LinkedList<Sprite>();
          spriteMap = new HashMap<String, Sprite>();
     }

     public float toLocalX(float x) {
          // Removes the left margin, then undoes the scaling: with left 60 and scale 2, view x 260
          // becomes 100. A zero margin takes the shorter path with the same result.
          if( destRect.left > 0 )
               return ((x - destRect.left) / scale);

          return (x / scale);
     }

     public float toLocalY(float y) {
          if( destRect.top > 0 )
               return ((y - destRect.top) / scaleY);

          return (y / scaleY);
     }

     /**
      * Adding an oid twice leaves both sprites in the list, but the map returns only the later
      * one.
      */
     public void addSprite(String oid, Sprite sprite) {
          synchronized( sprites ) {
               sprites.addLast(sprite);
          }
          spriteMap.put(oid, sprite);
     }

     public Sprite getSprite(String oid) {
          return (Sprite) spriteMap.get(oid);
     }

     public void touchDown(float x, float y) {
          touchX = toLocalX(x);
          touchY = toLocalY(y);

          synchronized( sprites ) {
               Sprite sprite;

               for( ListIterator e = sprites.listIterator(); e.hasNext(); ) {
                    sprite = (Sprite)e.next();

                    // Each sprite gets exactly one of the two callbacks, with coordinates relative
                    // to its own top-left corner.
                    if( sprite.isHit(touchX, touchY) )
                         sprite.onTouchDown(touchX - sprite.getX(), touchY - sprite.getY());
                    else
                         sprite.onMissDown(touchX - sprite.getX(), touchY - sprite.getY());
               }
          }
     }

     public void touchMove(float x, float y) {
          touchX = toLocalX(x);
          touchY = toLocalY(y);

          synchronized( sprites ) {
               Sprite sprite;

               for( ListIterator e = sprites.listIterator(); e.hasNext(); ) {
                    sprite = (Sprite)e.next();

                    if( sprite.isHit(touchX, touchY) )
                         sprite.onTouchMove(touchX - sprite.getX(), touchY - sprite.getY());
                    else
                         sprite.onMissMove(touchX - sprite.getX(), touchY - sprite.getY());
               }
          }
     }

     public void touchUp(float x, float y) {
          touchX = toLocalX(x);
          touchY = toLocalY(y);

          synchronized( sprites ) {
               Sprite sprite;

               for( ListIterator e = sprites.listIterator(); e.hasNext(); ) {
                    sprite = (Sprite)e.next();

                    if( sprite.isHit(touchX, touchY) )
                         sprite.onTouchUp(touchX - sprite.getX(), touchY - sprite.getY());
                    else
                         sprite.onMissUp(touchX - sprite.getX(), touchY - sprite.getY());
               }
          }
     }

     public int getViewWidth() {
          return (destRect.right - destRect.left);
     }

     public int getViewHeight() {
          return (destRect.bottom - destRect.top);
     }

     public void setWidth(int width) {
          this.width = width;
     }

     public void setHeight(int height) {
          this.height = height;
     }

     public int getWidth() {
          return width;
     }

     public int getHeight() {
          return height;
     }

     // Fits the stage buffer into the view, centring it along the axis with spare room.
     public void updateViewport(int width, int height) {
          // Compares aspect ratios in integer math. For a 480x800 stage in a 1080x1920 view,
          // 800*1080/1920 is 450, which is below 480, so width fits. The scale is 2.25, the scaled
          // height is 1800, and it is centred from 60 to 1860. A view height of 0 throws
          // ArithmeticException here.
          if( this.width > (this.height * width) / height ) {
               scale = (float)width / (float)this.width;
               scaleY = scale;

               destRect.left = 0;
               destRect.right = width;
               destRect.top = (int)((height - (this.height * scaleY)) / 2f);
               destRect.bottom = (int)(destRect.top + (this.height * scaleY));
          } else {
               // Here height fits instead: for a 1200x1920 view the scale is 2.4, the scaled width
               // is 480*1920/800 = 1152, and it sits from 24 to 1176.
               scale = (float)height / (float)this.height;
               scaleY = scale;

               destRect.left = (width - (this.width * height) / this.height) / 2;
               destRect.right = (destRect.left + (this.width * height) / this.height);
               destRect.top = 0;
               destRect.bottom = height;
          }
     }

     /**
      * Each active sprite is updated and then drawn in list order, using the same elapsed the
      * layer got. The buffer isn't cleared here, so pixels that no sprite repaints carry over
      * between frames.
      */
     public void draw(Canvas canvas, long elapsed) {
          Sprite sprite;
          synchronized( sprites ) {
               ListIterator e = sprites.listIterator();
               while(e.hasNext() ) {
                    sprite = (Sprite) e.next();

                    if( sprite.isActive() ) {
                         sprite.onUpdate(elapsed);
                         sprite.onDraw(bufferCanvas);
                    }
               }
          }

          canvas.drawBitmap(buffer, sourceRect, destRect, paint);
     }

     /**
      * A snapshot read back by getSavedWidth and getSavedHeight; later setWidth or setHeight calls
      * leave it unchanged.
      */
     public void saveSize() {
          savedWidth = width;
          savedHeight = height;
     }

     public int getSavedWidth() {
          return savedWidth;
     }

     public int getSavedHeight() {
          return savedHeight;
     }

     public boolean hasSprite(String oid) {
          return spriteMap.containsKey(oid);
     }

     /**
      * Returns the live map, so changes made through it show up in getSprite and hasSprite.
      */
     public HashMap getSpriteMap() {
          return spriteMap;
     }
}
