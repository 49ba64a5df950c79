/*
 * Turns single-pointer touch events into strokes on a target bitmap: ACTION_DOWN creates a
 * StrokeRenderer over the target canvas, ACTION_MOVE feeds it events, and ACTION_UP completes it.
 * Any event carrying more than one pointer is rewritten as ACTION_UP, so a second finger ends the
 * stroke. With history enabled, finished strokes collect in a vector capped at historyLimit and
 * the oldest are drawn permanently into cacheBitmap. The constructor sets historyEnabled to false,
 * so it creates neither the vector nor the cache.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

public final class SketchCanvas

{

	private String version = "1.3.20150609.01";

	public boolean enabled = true;

	public float strokeWidth;



	public int strokeColor;

	public Bitmap targetBitmap;

	public Bitmap cacheBitmap = null;

	public Canvas cacheCanvas = null;



	Canvas targetCanvas;

	private boolean drawing = false;

	/**
	 * -100 means no pointer owns the current stroke.
	 */
	private int activePointer = -100;



	public StrokeRenderer currentStroke;



	private int historyLimit = 20;

	public boolean historyEnabled = false;

	public java.util.Vector history = null;

	public int historyIndex = 0;

	/**
	 * Number of oldest history entries already drawn into cacheBitmap.
	 */
	public int flushedCount = 0;







	public SketchCanvas(float width, int color, Bitmap bitmap)

	{



		strokeWidth = width;

		strokeColor = color;

		targetBitmap = bitmap;

		targetCanvas = new Canvas(targetBitmap);



		historyEnabled = false;

		if (historyEnabled) 

		{

			history = new java.util.Vector();

			cacheBitmap = Bitmap.createBitmap(bitmap.getWidth(),

					bitmap.getHeight(), Bitmap.Config.ARGB_8888);

			cacheCanvas = new Canvas(cacheBitmap);

		}



		enabled = true;

	}



	public final boolean onTouchEvent(MotionEvent event)

	{

		int nPointer = event.getPointerId (0);

		if (-1 == nPointer)

			return false;

		

		if (1 < event.getPointerCount())

			event.setAction (MotionEvent.ACTION_UP);



		switch (event.getAction()) 
		{



		case MotionEvent.ACTION_DOWN: 

			{

			    // A down from another pointer takes over if a stroke is in progress; otherwise it
			    // is rejected.
			    if (-100 != activePointer && activePointer != nPointer)

					if (drawing) 

					{

						activePointer = -100;

					} 

					else

					{

						return false;

					}

				activePointer = nPointer;

				drawing = true;

	

				if (currentStroke != null)

				{

					currentStroke = null;

				}

	

				// set new stroke

				currentStroke = new StrokeRenderer(strokeWidth, strokeColor,

						targetBitmap, targetCanvas, enabled);

	

				currentStroke.setToolType(event.getToolType(0));

	

				currentStroke.onMotionEvent(event);

			}
			break;



		case MotionEvent.ACTION_UP:

			{			

				if (activePointer != nPointer)

					return false;



				// A stylus lift is fed to the renderer as a motion event; other tools call
				// finishStroke instead.
				if(event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS)

				{

					currentStroke.onMotionEvent(event);

				}else{

					currentStroke.finishStroke();

				}

	

				if (historyEnabled && currentStroke != null) 

				{

					int Flush_merge = 0;

					// remove the expired elements

					if (historyIndex < history.size() - 1)

						for (int i = history.size() - 1; i > historyIndex; i--)

							history.remove(i);

	

					// Count of oldest entries that must leave the live history so that at most
					// historyLimit remain after this stroke is added. With 20 entries and a limit
					// of 20 it is 1, so entry 0 is flushed. The next time it is 21 + 1 - 20 = 2,
					// which flushes only entry 1, because flushedCount is already 1.
					Flush_merge = history.size() + 1 - historyLimit;

	

					// trim history if it exceeds history limit

					if (Flush_merge > 0 && Flush_merge > flushedCount) 

					{

						java.util.Vector Flush_vector = new java.util.Vector();

						for (int i = flushedCount; i < Flush_merge; i++)

						{

							((Stroke)history.get(i)).live = false;

							Flush_vector.add(((Stroke)history.get(i)));

						}

	

						if (Flush_vector.size() > 0) 

						{

							// The cache is cleared only before the first flush; later flushes draw
							// over it.
							if (flushedCount == 0)

								cacheBitmap.eraseColor(0);

							drawStrokes(cacheCanvas, Flush_vector);

						}

	

						flushedCount = Flush_merge;

					}

	

					history.add(new Stroke(strokeWidth, strokeColor,

							currentStroke.getPaint(), currentStroke.getInputPoints(),

							currentStroke.getStrokePoints()));

					historyIndex = history.size() - 1;

				}

				activePointer = -100;

				drawing = false;			

			}
			currentStroke.busy = true;

			break;



		case MotionEvent.ACTION_MOVE:

			{

				if (activePointer != nPointer)

					return false;		

				

				currentStroke.onMotionEvent (event);

			}			

			break;

		}

		return true;

	}



	/**
	 * Paints every point of every stroke as a circle with the point's width as radius, using the
	 * stroke's paint; always returns true.
	 */
	private static boolean drawStrokes(Canvas canvas, java.util.Vector strokes)

	{

		Object obj;



		for (int i = 0; i < strokes.size() ; i++)

		{

			obj = strokes.get(i);

			java.util.Vector points = ((Stroke)obj).points;



			for (int j = 0; j < points.size(); j++)

			{

				Object obj2 = points.get(j);

				canvas.drawCircle(((StrokePoint) obj2).x,

						((StrokePoint) obj2).y, ((StrokePoint) obj2).width,

						((Stroke) obj).paint);

			}

		}



		return true;

	}

}
