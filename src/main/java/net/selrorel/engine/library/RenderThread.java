/*
 * Runs the game loop. Each pass gives the layer the milliseconds since the previous pass, locks
 * the surface canvas, lets the stage draw unless paused, posts the canvas, sleeps to cap the rate
 * near 33 passes a second, and blocks while paused. Pause and unpause flip a volatile flag and
 * notify under the thread's own monitor; halt clears running and joins. The layer and stage must
 * be set before begin, since every pass uses both.
 */
package net.selrorel.engine.library;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import net.selrorel.engine.library.scene.Layer;
import net.selrorel.engine.library.scene.Stage;

public class RenderThread extends Thread {
     private volatile boolean running = false;
     private volatile boolean paused = false;
     private boolean limitFrameRate = true;
     private Stage stage = null;
     private Layer layer = null;

     private SurfaceHolder holder;

     public RenderThread(SurfaceHolder holder) {
          this.holder = holder;
     }

     // Sleeps for whatever is left of one frame at the given rate, measured from t.
     private void throttle(float fps, long t) throws InterruptedException {
          long currentTime = System.currentTimeMillis();
          long elapsedTime = currentTime - t;

          // 1000 / 33f is 30.3, truncated to 30 ms. After 12 ms of work the thread sleeps 18 ms,
          // and after 30 ms or more it does not sleep.
          long sleepTime = (long) (1000 / fps);

          if(elapsedTime > 0)
               sleepTime -= elapsedTime;

          if(sleepTime > 0)
               Thread.sleep(sleepTime);
     }

     public void begin() {
          running = true;
          this.start();
     }

     public void setLayer(Layer layer) {
          this.layer = layer;
     }

     public void setStage(Stage stage) {
          this.stage = stage;
     }

     public boolean isRunning() {
          return this.running;
     }

     public void pause() {
          this.paused = true;

          synchronized (this) {
               this.notify();
          }
     }

     public void unpause() {
          this.paused = false;

          synchronized (this) {
               this.notify();
          }
     }

     public void halt() {
          boolean retry = true;

          // The loop exits only at its next check of running, so join waits out the current pass.
          // A loop blocked in wait must be unpaused first, as GameActivity.onDestroy does.
          running = false;

          while(retry) {
               try {
                    this.join();
                    retry = false;
               } catch(InterruptedException e) {
                    // retry
               }
          }
     }

     @Override
     public void run() {
          Canvas c;

          long now, elapsed;
          long t = System.currentTimeMillis();

          while(running) {
               c = null;
               now = System.currentTimeMillis();

               try {
                    elapsed = now - t;

                    layer.onUpdate(elapsed);

                    try {
                         // lockCanvas can return null when no surface is available, so drawing
                         // and unlocking are guarded.
                         c = holder.lockCanvas();
                         synchronized (holder) {
                              if(!paused && c != null)
                                   stage.draw(c, elapsed);
                         }
                    } finally {
                         if(c != null) {
                              holder.unlockCanvasAndPost(c);
                         }
                    }

                    if(limitFrameRate) throttle(33f, now);

                    // The paused check and the wait share the lock that pause and unpause notify
                    // under, so an unpause cannot slip in between them and be missed.
                    synchronized (this) {
                         if(paused )
                              try {
                                   this.wait();
                              } catch(Exception e) {
                              }
                    }
               } catch(InterruptedException ie) {
                    ie.printStackTrace();
               } catch(Exception e) {
                    e.printStackTrace();
               }

               // This is set even after an exception, so the next elapsed is measured from this
               // pass's start. After a pause, it also covers the whole time spent waiting.
               t = now;
          }
     }

}
