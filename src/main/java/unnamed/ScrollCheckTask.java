/*
 * Re-evaluates the slide after strokes change. First it arms message 257 when nothing is left to
 * slide and auto sliding is on, and removes any pending 257 otherwise. Then, with no strokes, it
 * restarts auto sliding if it is on. With strokes, it zeroes the sliding distance and arms 257
 * after the confirm time.
 */
package unnamed;

import android.graphics.Point;

import com.cylazo.inktextedit.inputpanel.InputPanel;

import java.util.List;

public final class ScrollCheckTask implements Runnable {
   final InputPanel panel;

   public ScrollCheckTask(InputPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void run() {
      if(InputPanel.getSlidingDistance(this.panel) <= 0.0F && InputPanel.isAutoSlidingOn(this.panel)) {
         InputPanel.getMessageHandler(this.panel).sendEmptyMessageDelayed(257, InputPanel.getConfirmTime(this.panel));
      } else {
         InputPanel.getMessageHandler(this.panel).removeMessages(257);
      }

      int strokeCount = this.panel.getStrokeCount();
      int lastIndex = strokeCount - 1;
      // lastIndex is the count minus one, so both tests agree; the empty case must be caught here
      // because the branch below reads get(0).
      if(this.panel.getStrokeCount() <= 0 || lastIndex < 0) {
         if(InputPanel.isAutoSlidingOn(this.panel)) {
            InputPanel.cancelAutoSlide(this.panel);
            InputPanel.startAutoSliding(this.panel);
         }

      } else {
         // Reads the first point of the first stroke, so that stroke must hold at least one point.
         float maxX = ((Point)((InkStroke)InputPanel.getStrokes(this.panel).get(0)).points.get(0)).x;

         for(int strokeIndex = 0; strokeIndex <= lastIndex; ++strokeIndex) {
            List points = ((InkStroke)InputPanel.getStrokes(this.panel).get(strokeIndex)).points;

            for(int pointIndex = 0; pointIndex < points.size(); ++pointIndex) {
               maxX = Math.max(maxX, ((Point)points.get(pointIndex)).x);
            }
         }

         InputPanel.setSlidingDistance(this.panel, 0.0F);
         InputPanel.getMessageHandler(this.panel).sendEmptyMessageDelayed(257, InputPanel.getConfirmTime(this.panel));
      }
   }
}
