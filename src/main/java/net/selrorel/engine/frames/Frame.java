/*
 * Holds one timed change of a track element's value, from startValue at startTime to endValue at
 * endTime, and names it after the track's oid.
 */
package net.selrorel.engine.frames;

import net.selrorel.engine.model.BaseElement;

public class Frame {
          public boolean visible = true;
          public boolean sticker = false;
          public BaseElement track;
          public int startValue;
          public int endValue;
          public long startTime;
          public long endTime;
          double speed = 0;

          public Frame(BaseElement track, int startValue, int endValue, long startTime, long endTime) {
               this.track = track;
               this.startValue = startValue;
               this.endValue = endValue;
               this.startTime = startTime;
               this.endTime = endTime;

               // With no positive time span, speed stays 0. Otherwise it is twice the value change
               // per time unit: 0 to 100 over 50 gives 2, doubled to 4.
               if( endTime - startTime > 0 ) {
                    this.speed = (double) (endValue - startValue) / (endTime - startTime);
                    this.speed *= 2;
               }
          }

          public String label() {
               return this.sticker ? String.format("%s_sticker", track.oid) : track.oid;
          }
     }
