/*
 * Advances the stroke slide by one step per run. With distance left, it shifts the strokes, moves
 * panelOffsetX by slidingDx and redraws. During auto sliding after release it also recomputes
 * slidingDx. It then adds slidingDx to the distance and either starts the next step or stops.
 * Stopping zeroes the distance, arms message 257 when auto sliding is off, and restarts auto
 * sliding when it is on.
 */
package unnamed;

import com.cylazo.inktextedit.inputpanel.InputPanel;

public final class ScrollStepTask implements Runnable {
   final InputPanel panel;

   public ScrollStepTask(InputPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void run() {
      // Nothing left to slide: stepping stops, and auto sliding is restarted from scratch if it is
      // on.
      if(InputPanel.getSlidingDistance(this.panel) <= 0.0F) {
         InputPanel.cancelSlideTask(this.panel);
         if(InputPanel.isAutoSlidingOn(this.panel)) {
            InputPanel.cancelAutoSlide(this.panel);
            InputPanel.startAutoSliding(this.panel);
         }

      } else {
         // Outside auto sliding, a pending confirm must not fire mid-slide.
         if(!InputPanel.isAutoSlidingOn(this.panel)) {
            InputPanel.getMessageHandler(this.panel).removeMessages(257);
         }

         InputPanel.shiftStrokes(this.panel);
         InputPanel target = this.panel;
         InputPanel.setPanelOffsetX(target, InputPanel.getPanelOffsetX(target) + InputPanel.getSlidingDx(this.panel));
         this.panel.invalidate();
         if(InputPanel.isAutoSlidingOn(this.panel) && InputPanel.isReleased(this.panel)) {
            // The step scales the remaining auto distance by how far the strokes reach across the
            // panel; e.g. autoSlidingDx -38 with 2 strokes, maxX 400 and width 800 gives (int)(0.5
            // * -40) = -20.
            float remaining = InputPanel.getAutoSlidingDx(this.panel) - (float)InputPanel.getStrokes(this.panel).size();
            float maxX = InputPanel.getMaxX(this.panel);
            float width = (float)this.panel.getWidth();
            float divisor;
            // A maxX of 0 or below uses 1, so the factor stays positive and the step keeps the
            // sign of the remaining distance.
            if(maxX <= 0.0F) {
               divisor = 1.0F;
            } else {
               divisor = maxX;
            }

            InputPanel.setSlidingDx(this.panel, (int)(divisor / width * remaining));
            // A zero or positive step becomes -1, so slidingDistance, to which the step is added,
            // keeps shrinking toward zero.
            if(InputPanel.getSlidingDx(this.panel) >= 0) {
               InputPanel.setSlidingDx(this.panel, -1);
            }
         }

         target = this.panel;
         InputPanel.setSlidingDistance(target, InputPanel.getSlidingDistance(target) + (float)InputPanel.getSlidingDx(this.panel));
         // Continues only while distance stays positive and maxX after the step stays above 30;
         // e.g. maxX 50 with dx -20 gives 30, which stops.
         if(InputPanel.getSlidingDistance(this.panel) > 0.0F && InputPanel.getMaxX(this.panel) + (float)InputPanel.getSlidingDx(this.panel) > 30.0F) {
            InputPanel.getMessageHandler(this.panel).removeMessages(257);
            InputPanel.cancelSlideTask(this.panel);
            InputPanel.startSlideTask(this.panel);
         } else {
            InputPanel.setSlidingDistance(this.panel, 0.0F);
            InputPanel.cancelSlideTask(this.panel);
            if(!InputPanel.isAutoSlidingOn(this.panel)) {
               InputPanel.getMessageHandler(this.panel).sendEmptyMessageDelayed(257, InputPanel.getConfirmTime(this.panel));
            }

            if(InputPanel.isAutoSlidingOn(this.panel)) {
               InputPanel.cancelAutoSlide(this.panel);
               InputPanel.startAutoSliding(this.panel);
            }
         }
      }

   }
}
