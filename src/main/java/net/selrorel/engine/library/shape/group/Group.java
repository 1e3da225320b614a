/*
 * A sprite container that keeps its children in a list, registers each under an id in the stage's
 * sprite map, and forwards update, draw, touch, alpha, touchable and recycle calls to them. Bounds
 * only grow as children are added. Drawing shifts the canvas by the group's position plus its left
 * and top insets, so children draw in local coordinates. Every walk over the children holds the
 * list's lock, so adding or removing from another thread waits for the pass to finish. init must
 * run before use, since it creates the list and the insets.
 */
package net.selrorel.engine.library.shape.group;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.LinkedList;
import java.util.ListIterator;

import net.selrorel.engine.library.scene.Stage;
import net.selrorel.engine.library.shape.Sprite;

public class Group extends Sprite {
    /**
     * Padding inside the bounds: left and top offset the children when drawn, and all four sides
     * count toward getWidth and getHeight.
     */
    protected RectF insets;
    protected LinkedList children;
    protected float spacing;

    /**
     * addChild, removeChild and getChild go through the stage's sprite map, so the stage has to be
     * assigned before they are called.
     */
    public Group() {
        init();
    }

    public Group(Stage s) {
        this.stage = s;
        init();
    }

    /**
     * Reads the stage-wide map, so it returns whatever sprite was registered under the id by any
     * group, not only a child of this one.
     */
    public Sprite getChild(String id) {
        return (Sprite) this.stage.getSpriteMap().get(id);
    }

    /**
     * Forwards the alpha to every child, active or not.
     */
    public void setAlpha(int alpha) {
        synchronized (this.children) {
            ListIterator it = this.children.listIterator();
            while (it.hasNext()) {
                ((Sprite) it.next()).setAlpha(alpha);
            }
        }
    }

    public void onUpdate(long deltaMillis) {
        synchronized (this.children) {
            ListIterator it = this.children.listIterator();
            while (it.hasNext()) {
                Sprite s = (Sprite) it.next();
                // Inactive children are skipped for update and draw, but they still receive touch,
                // alpha and touchable calls.
                if (s.isActive()) {
                    s.onUpdate(deltaMillis);
                }
            }
        }
    }

    public void onDraw(Canvas canvas) {
        // The canvas matrix is fetched, translated and set back, and the opposite translation
        // after the loop returns the caller's transform. Example: a group at x 100 with a left
        // inset of 10 draws a child whose bounds start at x 5 at screen x 115.
        Matrix matrix = canvas.getMatrix();
        float dx = this.bounds.left + this.insets.left;
        float dy = this.bounds.top + this.insets.top;
        matrix.postTranslate(dx, dy);
        canvas.setMatrix(matrix);

        synchronized (this.children) {
            // An exception from any child's draw ends the pass and is swallowed, so the
            // translation below is still undone.
            try {
                ListIterator it = this.children.listIterator();
                while (it.hasNext()) {
                    Sprite s = (Sprite) it.next();
                    if (s.isActive()) {
                        s.onDraw(canvas);
                    }
                }
            } catch (Exception exception) {
            }
        }

        matrix.postTranslate(-dx, -dy);
        canvas.setMatrix(matrix);
    }

    public void addChild(String id, Sprite s) {
        synchronized (this.children) {
            // Children draw in insertion order, so later ones paint over earlier ones; removeChild
            // needs the same id and sprite to undo both entries.
            this.children.addLast(s);
            this.stage.getSpriteMap().put(id, s);
            expandBounds(s);
        }
    }

    /**
     * Only grows the bounds; it never shrinks them. A child left of or above the group widens the
     * right or bottom edge by the overhang instead of moving left or top. Children are placed in
     * group-local coordinates, so they are moved by the group's position before the comparison.
     */
    protected void expandBounds(Sprite s) {
        float cLeft = this.bounds.left + s.getX();
        float cTop = this.bounds.top + s.getY();

        if (cLeft < this.bounds.left) {
            this.bounds.right += this.bounds.left - cLeft;
        }

        if (cTop < this.bounds.top) {
            this.bounds.bottom += this.bounds.top - cTop;
        }

        // Example: in a group at x=0, a child at x=10 with width 30 pushes right to at least 40.
        float cRight = cLeft + s.getWidth();
        float cBottom = cTop + s.getHeight();

        if (cRight > this.bounds.right) {
            this.bounds.right = cRight;
        }

        if (cBottom > this.bounds.bottom) {
            this.bounds.bottom = cBottom;
        }
    }

    public Sprite getChildAt(int index) {
        // Index follows insertion order; an out-of-range index makes LinkedList throw
        // IndexOutOfBoundsException.
        return (Sprite) this.children.get(index);
    }

    public void init() {
        super.init();
        this.insets = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
        this.children = new LinkedList();
        this.spacing = 0.0F;
        // Groups start untouchable; setTouchable changes the group and passes the same value to
        // every child.
        this.touchable = false;
    }

    public void onTouchDown(float x, float y) {
        synchronized (this.children) {
            ListIterator it = this.children.listIterator();
            while (it.hasNext()) {
                Sprite s = (Sprite) it.next();
                // The hit test gets the point as given, while the child receives it shifted by its
                // own position. Example: a touch at (120, 40) on a child at (100, 30) arrives as
                // (20, 10). Children that miss get the same shifted point through onMissDown.
                if (s.isHit(x, y)) {
                    s.onTouchDown(x - s.getX(), y - s.getY());
                } else {
                    s.onMissDown(x - s.getX(), y - s.getY());
                }
            }
        }
    }

    /**
     * The child's recycle runs before it leaves the list, so it releases its resources even if
     * removal finds nothing.
     */
    public void removeChild(String id, Sprite s) {
        synchronized (this.children) {
            s.recycle();
            this.children.remove(s);
            this.stage.getSpriteMap().remove(id);
            // refreshBounds only expands, so the bounds never shrink after a removal.
            refreshBounds();
        }
    }

    public void setTouchable(boolean t) {
        super.setTouchable(t);

        synchronized (this.children) {
            ListIterator it = this.children.listIterator();
            while (it.hasNext()) {
                Sprite s = (Sprite) it.next();
                s.setTouchable(t);
            }
        }
    }

    public void onTouchUp(float x, float y) {
        synchronized (this.children) {
            ListIterator it = this.children.listIterator();
            while (it.hasNext()) {
                Sprite s = (Sprite) it.next();
                // Routes hits and misses exactly as onTouchDown does.
                if (s.isHit(x, y)) {
                    s.onTouchUp(x - s.getX(), y - s.getY());
                } else {
                    s.onMissUp(x - s.getX(), y - s.getY());
                }
            }
        }
    }

    public void onTouchMove(float x, float y) {
        synchronized (this.children) {
            ListIterator it = this.children.listIterator();
            while (it.hasNext()) {
                Sprite s = (Sprite) it.next();
                if (s.isHit(x, y)) {
                    s.onTouchMove(x - s.getX(), y - s.getY());
                } else {
                    s.onMissMove(x - s.getX(), y - s.getY());
                }
            }
        }
    }

    /**
     * The group ignores misses itself; its children learn of them through the touch handlers.
     */
    public void onMissUp(float x, float y) {
    }

    public void onMissMove(float x, float y) {
    }

    /**
     * Size includes the insets on both sides.
     */
    public float getWidth() {
        // Example: bounds from 0 to 200 with insets of 10 on each side give a width of 220.
        return this.bounds.right - this.bounds.left + this.insets.left + this.insets.right;
    }

    public void onMissDown(float x, float y) {
    }

    public float getHeight() {
        return this.bounds.bottom - this.bounds.top + this.insets.top + this.insets.bottom;
    }

    public void recycle() {
        synchronized (this.children) {
            ListIterator it = this.children.listIterator();
            while (it.hasNext()) {
                Sprite s = (Sprite) it.next();
                // Only active children are recycled here, and both the list and the sprite map
                // keep their entries.
                if (s.isActive()) {
                    s.recycle();
                }
            }
        }
    }

    protected void refreshBounds() {
        synchronized (this.children) {
            ListIterator it = this.children.listIterator();
            while (it.hasNext()) {
                expandBounds((Sprite) it.next());
            }
        }
    }

    /**
     * Recycles every child whatever its active flag and empties the list, but their ids stay in
     * the stage's sprite map, so getChild can still return them. With no children left,
     * refreshBounds leaves the bounds unchanged.
     */
    public void clearChildren() {
        synchronized (this.children) {
            ListIterator it = this.children.listIterator();
            while (it.hasNext()) {
                ((Sprite) it.next()).recycle();
            }
            this.children.clear();
            refreshBounds();
        }
    }

    public int getChildCount() {
        return this.children.size();
    }
}
