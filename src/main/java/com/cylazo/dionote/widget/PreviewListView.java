/*
 * Implements drag reordering on a horizontal Gallery. Other classes start a drag through the
 * static helpers (startDragging, setDragFrom, initDragTarget). After that, each ACTION_MOVE finds
 * the visible child nearest the finger, picks the adapter position and side for the drop line, and
 * scrolls when the finger is near an edge. While dragging and dropFlashable are both true, touches
 * are consumed instead of reaching Gallery, and dispatchDraw reports each one-position step of the
 * target to the PreviewListener and draws the line. Lifting the finger sets a pending action that
 * makes the next draw call onAdapterChanged once.
 */
package com.cylazo.dionote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import unnamed.PreviewHandler;
import unnamed.PreviewListener;
import unnamed.PreviewLongClickListener;

public class PreviewListView 
extends Gallery
{


	private final static int COLOR_LIGHT = Color.argb(255, 255, 160, 0);
	private final static int COLOR_DARK = Color.argb(255, 255, 103, 0);
	/**
	 * Written by touch dispatch and read and cleared by dispatchDraw, only through the
	 * synchronized accessors; a DELAYED_DRAG value stays until the next draw with dropFlashable
	 * true.
	 */
	private int pendingAction = PENDING_ACTION_NONE;

	//Pending action values for getPendingAction.
	private static final int PENDING_ACTION_NONE = 0;
	private static final int PENDING_ACTION_DELAYED_DRAG = 2;
	
	/**
	 * Must be true, together with dragging, for touches to be consumed, for the drop line to be
	 * drawn and for the pending action to be flushed.
	 */
	private boolean dropFlashable = false;
	/**
	 * Only ever set to true, through enableLongPress; until then sendLongPressMessage posts
	 * nothing.
	 */
	private boolean longPressEnabled = false;
	
	private Paint dragPaint, dropPaint; // paints for the drop indicator line

	private int dragFrom;//현재 선택이 드래그 된 위치(간단히 말해 롱터치를 한 위치)
	private int dragTo;//현재 선택하고 있는 위치
	private int lastDragTo;//마지막 선택했던 위치

	/**
	 * True from startDragging until touch up or cancel (unless the meta state is 2560), or until
	 * the window regains focus.
	 */
	private boolean dragging;
	private View selectedView;//현재 선택된 뷰 아이템 

	private PreviewListener listener; //사용자 정의 리스너(PreviewListener)
	private int touchDownX = 0; //롱터치를 위한 변수 (PreviewListView 에서의 시작 좌표)

	/**
	 * Package-visible x of the drop line, recomputed from the target child on every drag draw.
	 */
	int lineX = 0; // 선의 좌표 초기화
	
	/**
	 * Receives the what=0 messages from sendLongPressMessage; both ACTION_MOVE and touch up or
	 * cancel remove any that are still queued.
	 */
	public Handler handler=new PreviewHandler(this);

	int divideSide=0;
	
	private OnItemLongClickListener longClickListener=new PreviewLongClickListener(this);
	public PreviewListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Called here only to create the two indicator paints.
		setDragItemImageAlpha(180);
		setSpacing(10);
		// A long press on an item goes to PreviewLongClickListener, which was built with this
		// view.
		this.setOnItemLongClickListener(longClickListener);
	}

	/**Set pending action.
	 * 
	 * @param pendingAction - PENDING_ACTION_NONE, PENDING_ACTION_DELAYED_DRAG
	 */
	private synchronized void setPendingAction(int pendingAction)
	{
		this.pendingAction = pendingAction;
	}



	/**Get pending action
	 * 
	 */
	private synchronized int getPendingAction()
	{
		return this.pendingAction;
	}

	/**
	 * These static accessors take the view as an argument and read or write its private drag state
	 * directly, with no checks, so other classes can drive a drag.
	 */
	public static boolean isDropFlashable(PreviewListView view)
	{
		return view.dropFlashable;
	}

	public static void startDragging(PreviewListView view)
	{
		view.dragging = true;
	}

	public static boolean isDragging(PreviewListView view)
	{
		return view.dragging;
	}

	public static int getLightColor()
	{
		return COLOR_LIGHT;
	}

	public static int getDarkColor()
	{
		return COLOR_DARK;
	}

	public static Paint getDragPaint(PreviewListView view)
	{
		return view.dragPaint;
	}

	public static Paint getDropPaint(PreviewListView view)
	{
		return view.dropPaint;
	}

	public static void setDragFrom(PreviewListView view, int position)
	{
		view.dragFrom = position;
	}

	public static void setLastDragTo(PreviewListView view, int position)
	{
		view.lastDragTo = position;
	}

	public static void setDragTo(PreviewListView view, int position)
	{
		view.dragTo = position;
	}

	public static int getDragFrom(PreviewListView view)
	{
		return view.dragFrom;
	}

	public static void enableLongPress(PreviewListView view)
	{
		view.longPressEnabled = true;
	}

	public static void setSelectedView(PreviewListView view, View selected)
	{
		view.selectedView = selected;
	}

	public static PreviewListener getListener(PreviewListView view)
	{
		return view.listener;
	}

	public static int getTouchDownX(PreviewListView view)
	{
		return view.touchDownX;
	}

	/**
	 * Each paint is created only while it is still null, so later calls keep the existing paints;
	 * both start as 5 px strokes with alpha 0.
	 */
	public void setDragItemImageAlpha(int alpha)
	{
		if(dragPaint==null) 
		{
			dragPaint = new Paint();
			dragPaint.setStyle(Paint.Style.STROKE);
			dragPaint.setStrokeWidth(5);
			dragPaint.setAlpha(0);
		}
		if(dropPaint==null) 
		{
			dropPaint = new Paint();
			dropPaint.setStyle(Paint.Style.STROKE);
			dropPaint.setStrokeWidth(5);
			dropPaint.setAlpha(0);
		}		
	}
	public void setDropFlashable(boolean flashable)
	{
		this.dropFlashable = flashable;
	}


	/**
	 * Regaining window focus ends any drag and drops a pending onAdapterChanged call; scrollBy(0,
	 * 0) and invalidate redraw without moving the content.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);
		if(hasWindowFocus)
		{
			this.dragging = false;
			this.setPendingAction(PENDING_ACTION_NONE);
			this.scrollBy(0,0);
			this.invalidate();
		}
	}


	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// The pending action is flushed before the children draw, so onAdapterChanged runs once,
		// on the first draw after release.
		if(this.dropFlashable)
		{
			switch(getPendingAction())
			{
			case PENDING_ACTION_DELAYED_DRAG: //일단 Drag 가 되었을때
				if(listener!=null)
					listener.onAdapterChanged(getAdapter());
				setPendingAction(PENDING_ACTION_NONE);
				break;
			}
		}

		super.dispatchDraw(canvas);
		if(dragging && dropFlashable)
		{
			if(listener!=null)
			{
				// dragTo can name a position that is off screen; childViewAt then returns null and
				// nothing is reported or drawn.
				if(this.childViewAt(this.dragTo)!=null)
				{
					if (selectedView != null)
					{
						selectedView.setSelected(true);
					}
					// Each one-position move of the target since the last draw is reported as a
					// separate -1 or +1 call. Example: lastDragTo 2 and dragTo 5 give three +1
					// calls, and a move from 5 back to 3 gives two -1 calls.
					if(this.dragTo<this.lastDragTo)
					{
						for(int i=this.dragTo;i<this.lastDragTo;i++)
							listener.onAdapterItemSelected(getAdapter(),-1);
					}
					else if(this.dragTo>this.lastDragTo)
					{
						for(int i=this.lastDragTo;i<this.dragTo;i++)
							listener.onAdapterItemSelected(getAdapter(),1);
						this.lineX = (int)this.childViewAt(this.dragTo).getRight()+ 5;  
					}
					//선택한 부분의 선의 드로잉 하는부분
					Log.e("PreviewListView", "Pos Drag From : "+dragFrom+" / Drag To : "+dragTo);
					// Recording the target here keeps a step from being reported again on later
					// draws.
					this.lastDragTo=this.dragTo;
					// Side 0 draws left of the target and returns without a line when the drag
					// started at position 0; side 1 draws right and returns when it started at the
					// last adapter position.
					switch (this.divideSide)
					{
					case 0: this.lineX = (int)this.childViewAt(this.dragTo).getLeft() - 5;
					if (this.dragFrom==0) return;
					break;
					case 1: this.lineX = (int)this.childViewAt(this.dragTo).getRight() + 5;
					if (this.dragFrom==this.getAdapter().getCount()-1) return;
					break;
					}
					// The line runs from the first visible child's top to its bottom, whichever
					// item is the target.
					canvas.drawLine(this.lineX, this.getChildAt(0).getTop(), this.lineX, this.getChildAt(0).getTop() + this.getChildAt(0).getHeight(), this.dropPaint);
				}
			}
		}
	}
	
	public static View getChildViewAt(PreviewListView view, int position) {return view.childViewAt(position);}
	/**
	 * Turns an adapter position into a child index by subtracting the first visible position, e.g.
	 * position 6 with first visible 4 is child 2; off-screen positions give null from getChildAt.
	 */
	private View childViewAt(int childPosition)
	{
		final int firstPoint = getFirstVisiblePosition();   
		final int childIndexPosition = childPosition - firstPoint;
		return getChildAt(childIndexPosition);
	}

	/**
	 * Also makes the new selection the drag origin; selectedView is null if that position has no
	 * child laid out yet.
	 */
	@Override
	public void setSelection(int position)
	{
		super.setSelection(position);
		this.dragFrom = position;
		selectedView = childViewAt(dragFrom);
	}

	public void setOnPreviewListEventListener(PreviewListener l)
	{
		listener =l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		boolean handle;

		switch(event.getAction())//롱터치 이벤트 처리하는부분
		{
		case MotionEvent.ACTION_DOWN:
			// Stored so other classes can read the press start through getTouchDownX.
			touchDownX = (int)event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		// Any queued auto-scroll message is dropped as soon as the finger lifts or the gesture is
		// cancelled.
		handler.removeMessages(0);
			// Events whose meta state is exactly 2560 leave the drag and the pending action
			// untouched.
			if(event.getMetaState()!=2560)
			{
				int x=(int)event.getX();
				int y=(int)event.getY();
				if(dragging && dropFlashable)//만일 드래깅이랑 드롭플레쉬블이 둘다 트루이면
				{
					// A drag that ends while flashable defers onAdapterChanged to the next
					// dispatchDraw, which the invalidate below triggers.
					setPendingAction(PENDING_ACTION_DELAYED_DRAG);
				}
				else
				{
					setPendingAction(PENDING_ACTION_NONE);
				}

				
				if(dragging)
				{
					invalidate();
				}
				dragging = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(dragging){
			// Each move cancels the message queued before it, so only the latest autoScroll call
			// can leave one pending.
			handler.removeMessages(0);
				updateDragTarget(event.getX(), event.getY());
			}
			break;
		}

		// dragging is already false after a release, so the up event itself goes on to Gallery.
		if(dragging && dropFlashable)
		{
			invalidate();
			handle = true;
		}
		else
		{
			handle = super.dispatchTouchEvent(event);
		}
		return handle;
	}

	/**
	 * Starts a drag target at the visible child whose center is nearest xPosition and picks the
	 * side from the nearer edge, without regard to dragFrom, then runs autoScroll with y 0.
	 * Assumes at least one child is laid out.
	 */
	public static void initDragTarget(PreviewListView view, float xPosition)
	{
		if(view.dragging)
		{
			view.dragTo = view.lastDragTo = view.dragFrom;
			view.dragTo = view.dragFrom;
            final Rect rc = new Rect();
            int nMatch=0; 
            int min_dist=Integer.MAX_VALUE;
            int distance=0;
            final int childIndex = view.getChildCount();
            // The strict comparison keeps the first child on a tie. Example: centers 50, 150, 250
            // and x 160 give distances 110, 10 and 90, so nMatch is 1.
            for(int iLoop=0; iLoop<childIndex; iLoop++)
            {
               view.getChildAt(iLoop).getHitRect(rc);
               distance=Math.abs((int)xPosition-rc.centerX());
               if(min_dist>distance)
               {
                  min_dist=distance;
                  nMatch=iLoop;
               }
            }
            view.dragTo=view.getFirstVisiblePosition() + nMatch;
            if(Math.abs(view.getChildAt(nMatch).getLeft()-(int)xPosition)<Math.abs(view.getChildAt(nMatch).getRight()-(int)xPosition))
            {
            	view.divideSide=0;
            }
            else
            {
            	view.divideSide=1;
            }
            view.autoScroll((int)xPosition, 0);
		}
	}

	public static void updateDragTarget(PreviewListView view, float xPosition, float yPosition)
	{
		view.updateDragTarget(xPosition, yPosition);
	}
	
	/**
	 * Uses the same nearest-center search, then maps the child to a gap between items, so the
	 * target and side depend on which half of the child the finger is in and on which side of
	 * dragFrom it lies.
	 */
	private void updateDragTarget (float xPosition, float yPosition)
	{
		if(this.dragging)
		{
			this.dragTo=this.dragFrom;
			Log.e("PreviewListView", "dddiiiddd");
            final Rect rc = new Rect();
            int nMatch=0; 
            int min_dist=Integer.MAX_VALUE;
            int distance=0;
            final int childIndex = getChildCount();
            for(int iLoop=0; iLoop<childIndex; iLoop++)
            {
               this.getChildAt(iLoop).getHitRect(rc);
               distance=Math.abs((int)xPosition-rc.centerX());
               if(min_dist>distance)
               {
                  min_dist=distance;
                  nMatch=iLoop;
               }
            }
            this.dragTo=this.getFirstVisiblePosition() + nMatch;
            
            // Left half: past the origin, the gap is after the previous item, e.g. dragFrom 2,
            // first visible 0 and the left half of child 5 give dragTo 4 and side 1; otherwise the
            // target is that item with the line on its left.
            if(Math.abs(this.getChildAt(nMatch).getLeft()-(int)xPosition)<Math.abs(this.getChildAt(nMatch).getRight()-(int)xPosition))
            {
            	if (this.dragTo > this.dragFrom)
				{
					this.dragTo = nMatch - 1 + this.getFirstVisiblePosition() ;
					divideSide=1;
				}
				else
				{
					this.dragTo = this.getFirstVisiblePosition() + nMatch;
					divideSide=0;
				}
            }
            else
            {
            	// Right half: at or past the origin the line goes right of that item; before it,
            	// the gap is before the next item, e.g. dragFrom 5 and the right half of child 2
            	// give dragTo 3 and side 0. nMatch plus or minus 1 can land off screen.
            	if (this.dragTo >= this.dragFrom)
            	{
            		this.dragTo=this.getFirstVisiblePosition() + nMatch;
            		divideSide=1;
            	}
            	else
            	{
            		this.dragTo = nMatch + 1 + this.getFirstVisiblePosition();
            		divideSide=0;
            	}
            		
            }

            Log.e("PreviewListView", "mPosDragTo : "+dragTo+" / mDevideSide : "+divideSide);
            autoScroll((int)xPosition, (int)yPosition);
		}
	}
	
	/**
	 * Posts a what=0 message carrying the coordinates after 100 ms, only once enableLongPress has
	 * been called.
	 */
	private void sendLongPressMessage(int xPosition, int yPosition)
	{
		if(this.longPressEnabled)
		{
			Message msgToSend = new Message();
			msgToSend.what = 0;
			msgToSend.arg1 = xPosition;
			msgToSend.arg2 = yPosition;
			handler.sendMessageDelayed(msgToSend, 100);
		}
	}

	/**
	 * Within 80 px of either side, moves the Gallery one item by calling onKeyDown with a DPAD key
	 * and a null event, then queues a message. Example: with getRight() 480, x 30 moves left and x
	 * 420 (above 400) moves right.
	 */
	private void autoScroll(int xPosition, int yPosition)
	{
		Log.e("PreviewListView", "x : "+xPosition);
		if (xPosition < 80)
		{
			// Skipped only when the list is already at position 0 and the first child's left edge
			// is past 0.
			if(this.getFirstVisiblePosition()!=0||this.getChildAt(0).getLeft()<=0) 
			{
				onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT,null);
				sendLongPressMessage(xPosition, yPosition);
			}
		}
		else if (xPosition > this.getRight()-80)
		{
			// Skipped only when the last item is visible and its right edge lies inside the width.
			if(this.getLastVisiblePosition()!=this.getAdapter().getCount()-1||this.getChildAt(getChildCount()-1).getRight()>=getWidth()) 
			{
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,null);
				sendLongPressMessage(xPosition, yPosition);
			}
		}
	}
}
