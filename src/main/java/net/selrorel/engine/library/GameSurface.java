/*
 * Hosts the render thread on this view's surface, starting it when the surface is first created
 * and pausing it when the surface is destroyed, and forwards down, move and up touches to both the
 * view manager and the scene controller. The view manager is also the thread's Stage and the
 * controller is its Layer. Both setters must therefore be called before the surface is created or
 * touched, since surface callbacks and touch handling use both objects directly. Pause, unpause
 * and halt pass straight through to the thread.
 */
package net.selrorel.engine.library;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import net.selrorel.engine.SceneController;
import net.selrorel.engine.ViewManager;

public class GameSurface extends SurfaceView implements SurfaceHolder.Callback {
     private RenderThread renderThread;
     private SceneController controlManager;
     private ViewManager viewManager;

     public GameSurface(Context context) {
          super(context);
          init();
     }

     public GameSurface(Context context, AttributeSet attrs) {
          super(context, attrs);
          init();
     }

     public GameSurface(Context context, AttributeSet attrs, int defStyle) {
          super(context, attrs, defStyle);
          init();
     }

     public void init() {
          viewManager = null;
          controlManager = null;

          SurfaceHolder holder = getHolder();
          holder.setFormat(PixelFormat.RGBX_8888);

          if( holder != null ) {
               holder.addCallback(this);
               // The thread is built once per view and bound to this holder; it is started later,
               // from surfaceCreated.
               renderThread = new RenderThread(holder);
          }
     }

     public void onAttach() {

     }

     public void pause() {
          renderThread.pause();
     }

     public void unpause() {
          renderThread.unpause();
     }

     public void halt() {
          renderThread.halt();
     }

     @Override
     public boolean onTouchEvent(MotionEvent event) {
          // Raw view coordinates go to the view manager first, then to the controller. Any other
          // action, such as cancel, returns false so the event is not consumed.
          switch( event.getAction() ) {
               case MotionEvent.ACTION_MOVE:
                    viewManager.touchMove(event.getX(), event.getY());
                    controlManager.onTouchMove(event.getX(), event.getY());
                    break;
               case MotionEvent.ACTION_DOWN:
                    viewManager.touchDown(event.getX(), event.getY());
                    controlManager.onTouchDown(event.getX(), event.getY());
                    break;
               case MotionEvent.ACTION_UP:
                    viewManager.touchUp(event.getX(), event.getY());
                    controlManager.onTouchUp(event.getX(), event.getY());
                    break;
               default:
                    return false;
          }

          return true;
     }

     /**
      * The controller also becomes the thread's Layer, which receives onUpdate each frame.
      */
     public void setControlManager(SceneController controlManager) {
          this.controlManager = controlManager;
          this.renderThread.setLayer(controlManager);
     }

     /**
      * The view manager also becomes the thread's Stage, which draws the sprites each frame.
      */
     public void setViewManager(ViewManager viewManager) {
          this.viewManager = viewManager;
          this.renderThread.setStage(viewManager);
     }

     @Override
     public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
          viewManager.updateViewport(width, height);
     }

     @Override
     public void surfaceCreated(SurfaceHolder holder) {
          viewManager.updateViewport(this.getWidth(), this.getHeight());

          // A surface re-created after a pause finds the thread still running, and a Thread may be
          // started only once, so begin is skipped.
          if( !renderThread.isRunning() )
               renderThread.begin();
     }

     @Override
     public void surfaceDestroyed(SurfaceHolder holder) {
          // This only pauses the loop; the thread stays alive, blocked until an unpause.
          pause();
     }

}
