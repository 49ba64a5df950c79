/*
 * Shifts every stroke point by the slide threshold once per run, adding the same step to
 * slideWidth and resetting the panel. It repeats by re-posting the slide task. It stops when
 * slideWidth is no longer positive or a point reaches x 30. Stopping restarts auto sliding if it
 * is off and schedules message 257 after the confirm time.
 */
package unnamed;

import android.graphics.Point;

import com.cylazo.inktextedit.inputpanel.InputPanel;

import java.util.List;

public final class ScrollBackTask implements Runnable {
   final InputPanel panel;

   public ScrollBackTask(InputPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void run() {
      // Any pending 257 is cleared first, so it is re-armed only where a stop is decided.
      InputPanel.getMessageHandler(this.panel).removeMessages(257);
      // No width left means nothing to slide, so the task only takes the stop path.
      if(InputPanel.getSlideWidth(this.panel) <= 0.0F) {
         InputPanel.cancelPostSlide(this.panel);
         if(!InputPanel.isAutoSlidingOn(this.panel)) {
            InputPanel.startAutoSliding(this.panel);
         }

         InputPanel.getMessageHandler(this.panel).sendEmptyMessageDelayed(257, InputPanel.getConfirmTime(this.panel));
      } else {
         // Starts at Integer.MIN_VALUE so the first point always replaces it; with no points it
         // stays there and the 30 test cannot stop the slide.
         int maxX = Integer.MIN_VALUE;

         for(int strokeIndex = 0; strokeIndex < InputPanel.getStrokes(this.panel).size(); ++strokeIndex) {
            List points = ((InkStroke)InputPanel.getStrokes(this.panel).get(strokeIndex)).points;

            for(int pointIndex = 0; pointIndex < points.size(); ++pointIndex) {
               Point point = (Point)points.get(pointIndex);
               point.x += InputPanel.getSlideThreshold(this.panel);
               maxX = Math.max(maxX, point.x);
            }
         }

         InputPanel target = this.panel;
         InputPanel.setSlideWidth(target, InputPanel.getSlideWidth(target) + InputPanel.getSlideThreshold(this.panel));
         InputPanel.resetPanel(this.panel);
         // E.g. width 10 with a step of -4 runs 6, then 2, then -2, which stops on the third run
         // if no point has reached 30.
         if(InputPanel.getSlideWidth(this.panel) <= 0.0F || maxX >= 30) {
            InputPanel.setSlideWidth(this.panel, 0.0F);
            InputPanel.cancelPostSlide(this.panel);
            if(!InputPanel.isAutoSlidingOn(this.panel)) {
               InputPanel.startAutoSliding(this.panel);
            }

            InputPanel.getMessageHandler(this.panel).sendEmptyMessageDelayed(257, InputPanel.getConfirmTime(this.panel));
         } else {
            InputPanel.cancelPostSlide(this.panel);
            InputPanel.postSlideTask(this.panel);
         }

      }
   }
}
