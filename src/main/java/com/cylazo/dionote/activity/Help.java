/*
 * Help screen with a list of five topics and five matching description pages, exactly one of which
 * is visible at a time. Tapping a list item opens its page through showSelectedPage. On a page,
 * showPreviousPage and showNextPage step through pages 1 to 5 with wrap-around, and back or the
 * action-bar up arrow returns to the list. The current page is never stored: getCurrentPage
 * derives it from which description layout is visible, so the visibility changes here are the page
 * state.
 */
package com.cylazo.dionote.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cylazo.dionote.R;

import unnamed.HelpBackListener;
import unnamed.HelpClickListener;
import unnamed.HelpGestureListener;
import unnamed.HelpTouchListener;

public class Help extends Activity {
	/**
	 * Defaults used only until onCreate replaces them with sizes derived from the display.
	 */
	private int swipeThresholdX = 400;
	private int swipeThresholdY = 600;
	/**
	 * Built in onCreate, so it is null before then.
	 */
	private GestureDetector gestureDetector;

	private ScrollView listScrollView = null;
	private RelativeLayout listItem1 = null;
	private RelativeLayout listItem2 = null;
	private RelativeLayout listItem3 = null;
	private RelativeLayout listItem4 = null;
	private RelativeLayout listItem5 = null;
	private ScrollView descLayout1 = null;
	private ScrollView descLayout2 = null;
	private ScrollView descLayout3 = null;
	private ScrollView descLayout4 = null;
	private ScrollView descLayout5 = null;
	
	private TextView titleText = null;
	private ImageView backIcon = null;
	private RelativeLayout titleBackLayout = null;
	
	/**
	 * Field initializers run before onCreate, so these listeners exist before any view is looked
	 * up.
	 */
	private View.OnClickListener backClickListener = new HelpBackListener(Help.this);
	private View.OnTouchListener touchListener = new HelpTouchListener(Help.this);
		
	/**
	 * getGestureDetector
	 * 
	 * @param help
	 * @return gesture detector of the description pages
	 */
	public static GestureDetector getGestureDetector(Help help){
		return help.gestureDetector;
	}
	
	/**
	 * getSwipeThresholdX
	 * 
	 * @param help
	 * @return horizontal swipe threshold
	 */
	public static int getSwipeThresholdX(Help help){
		return help.swipeThresholdX;

	}
	
	/**
	 * getSwipeThresholdY
	 * 
	 * @param help
	 * @return vertical swipe threshold
	 */
	public static int getSwipeThresholdY(Help help){
		return help.swipeThresholdY;
	}
		
	private View.OnClickListener listItemClickListener = new HelpClickListener(Help.this);
	
	/**
	 * Show Previous Page
	 * 
	 * @param help
	 */
	public static void showPreviousPage( Help help )
	{
		// Page 0 means the topic list is showing, and in that case the method does nothing.
		int currentPage = help.getCurrentPage();
		if ( currentPage != 0 )
		{		
			--currentPage;
			// Wraps from page 1 back to page 5: 1 becomes 0, which is replaced by 5.
			if ( currentPage <= 0 ) {
				currentPage = 5;
			}
			
			// Everything is hidden first so that exactly one page ends up visible; only page 1's
			// scroll position is reset to the top.
			help.listScrollView.setVisibility( View.GONE );
			help.descLayout1.setVisibility( View.GONE );
			help.descLayout2.setVisibility( View.GONE );
			help.descLayout3.setVisibility( View.GONE );
			help.descLayout4.setVisibility( View.GONE );	
			help.descLayout5.setVisibility( View.GONE );
			help.descLayout1.scrollTo(0, 0);
			
			switch( currentPage ) {
				case 1: {
					help.descLayout1.setVisibility( View.VISIBLE );
				} break;
				
				case 2: {
					help.descLayout2.setVisibility( View.VISIBLE );					
				} break;
				
				case 3: {
					help.descLayout3.setVisibility( View.VISIBLE );					
				} break;
				
				case 4: {
					help.descLayout4.setVisibility( View.VISIBLE );					
				} break;			
				
				case 5: {
					help.descLayout5.setVisibility( View.VISIBLE );					
				} break;			
			}
		}
	}
	
	/**
	 * Show Next Page
	 * 
	 * @param help
	 */
	public static void showNextPage( Help help ) {
		int currentPage = help.getCurrentPage();
		if ( currentPage != 0 ) {
			++currentPage;
			// Wraps past the last page: from 5 the increment gives 6, which becomes 1.
			if ( currentPage >= 6 ) {
				currentPage = 1;
			}
			
			help.listScrollView.setVisibility( View.GONE );
			help.descLayout1.setVisibility( View.GONE );
			help.descLayout2.setVisibility( View.GONE );
			help.descLayout3.setVisibility( View.GONE );
			help.descLayout4.setVisibility( View.GONE );	
			help.descLayout5.setVisibility( View.GONE );
			help.descLayout1.scrollTo(0, 0);
			
			switch( currentPage ) {
				case 1: {
					help.descLayout1.setVisibility( View.VISIBLE );
				} break;
				
				case 2: {
					help.descLayout2.setVisibility( View.VISIBLE );					
				} break;
				
				case 3: {
					help.descLayout3.setVisibility( View.VISIBLE );					
				} break;
				
				case 4: {
					help.descLayout4.setVisibility( View.VISIBLE );					
				} break;					
				
				case 5: {
					help.descLayout5.setVisibility( View.VISIBLE );					
				} break;		
			}
		}		
	}
	
	/**
	 * getCurrentPage
	 * 
	 * @return visible description page (1-5), or 0 when the list is shown
	 */
	private int getCurrentPage() {
		// The first visible layout, checked in order 1 to 5, decides the result. With none visible
		// it stays 0, which callers read as the list being shown.
		int page = 0;
		if ( descLayout1.getVisibility() == View.VISIBLE ) {
			page = 1;
		} else if( descLayout2.getVisibility() == View.VISIBLE ) {
			page = 2;
		} else if ( descLayout3.getVisibility() == View.VISIBLE ) {
			page = 3;
		} else if ( descLayout4.getVisibility() == View.VISIBLE ) {
			page = 4;
		} else if ( descLayout5.getVisibility() == View.VISIBLE ) {
			page = 5;
		}
		return page;
	}
	
	/**
	 * showSelectedPage
	 * 
	 * @param help
	 * @param item
	 */
	public static void showSelectedPage(Help help, View item ) {
		// Hides the list and all pages, then shows the page matching the tapped item's id. An id
		// matching none of the five leaves everything hidden.
		help.listScrollView.setVisibility( View.GONE );
		help.descLayout1.setVisibility( View.GONE );
		help.descLayout2.setVisibility( View.GONE );
		help.descLayout3.setVisibility( View.GONE );
		help.descLayout4.setVisibility( View.GONE );	
		help.descLayout5.setVisibility( View.GONE );
		help.descLayout1.scrollTo(0, 0);
		
		switch ( item.getId() ) {
			case R.id.help_list1:
			{
				help.descLayout1.setVisibility( View.VISIBLE );
			} break;
			
			case R.id.help_list2:
			{
				help.descLayout2.setVisibility( View.VISIBLE );
			} break;
		
			case R.id.help_list3:
			{
				help.descLayout3.setVisibility( View.VISIBLE );
			} break;
			
			case R.id.help_list4:
			{
				help.descLayout4.setVisibility( View.VISIBLE );
			} break;	
			
			case R.id.help_list5:
			{
				help.descLayout5.setVisibility( View.VISIBLE );
			} break;	
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView( R.layout.activity_help );
	
		// getActionBar can be null, for example under a theme without an action bar, and then the
		// styling is skipped.
		if ( getActionBar() != null )
		{
			getActionBar().setBackgroundDrawable( getResources().getDrawable(R.drawable.title_bg) );
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

/******************************************************************************/
// Help - Default		
/******************************************************************************/		
		listScrollView = (ScrollView)findViewById( R.id.help_scrollview );
		listItem1 = (RelativeLayout)findViewById( R.id.help_list1 );
		listItem1.setOnClickListener( listItemClickListener );
		listItem2 = (RelativeLayout)findViewById( R.id.help_list2 );
		listItem2.setOnClickListener( listItemClickListener );
		listItem3 = (RelativeLayout)findViewById( R.id.help_list3 );
		listItem3.setOnClickListener( listItemClickListener );
		listItem4 = (RelativeLayout)findViewById( R.id.help_list4 );
		listItem4.setOnClickListener( listItemClickListener );
		listItem5 = (RelativeLayout)findViewById( R.id.help_list5 );
		listItem5.setOnClickListener( listItemClickListener );

		// help
		descLayout1 = (ScrollView)findViewById( R.id.help_desc_layout_01 );		
		descLayout2 = (ScrollView)findViewById( R.id.help_desc_layout_02 );
		descLayout3 = (ScrollView)findViewById( R.id.help_desc_layout_03 );
		descLayout4 = (ScrollView)findViewById( R.id.help_desc_layout_04 );
		descLayout5 = (ScrollView)findViewById( R.id.help_desc_layout_05 );
		
		// The detector is created before the touch listeners are set on the pages, so it exists by
		// the first touch.
		gestureDetector = new GestureDetector(this, new HelpGestureListener(Help.this, (byte) 0));
		// Only the description pages get touch handling; the list relies on its click listeners.
		descLayout1.setOnTouchListener(touchListener);
		descLayout2.setOnTouchListener(touchListener);
		descLayout3.setOnTouchListener(touchListener);
		descLayout4.setOnTouchListener(touchListener);	
		descLayout5.setOnTouchListener(touchListener);
		
		// Example on a 1080x1920 display: X is 1080 / 3 = 360 and Y is (1920 / 3) * 2 = 1280. The
		// integer division happens before the doubling, so a 1000-pixel height gives 333 * 2 =
		// 666.
		swipeThresholdX = (int)(getWindow().getWindowManager().getDefaultDisplay().getWidth() / 3);
		swipeThresholdY = (int)(getWindow().getWindowManager().getDefaultDisplay().getHeight() / 3) * 2; 		

		titleBackLayout = (RelativeLayout) findViewById( R.id.ab_title_back_layout );
		titleBackLayout.setOnClickListener( backClickListener );
		backIcon = (ImageView) findViewById( R.id.ab_back );
		backIcon.setVisibility( View.VISIBLE );		
		titleText = (TextView) findViewById( R.id.ab_title );
		titleText.setText( getString( R.string.help ) );		
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		LaunchActivity.saveStartActivity( Help.this, 3 );		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
		
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		boolean finishFlag = true;
		// A hidden list means a description page is up, so back returns to the list scrolled to
		// the top and the activity stays open. Only from the list does back reach super and
		// finish.
		if ( listScrollView != null && listScrollView.getVisibility() == View.GONE ) {
			descLayout1.setVisibility( View.GONE );
			descLayout2.setVisibility( View.GONE );
			descLayout3.setVisibility( View.GONE );
			descLayout4.setVisibility( View.GONE );	
			descLayout5.setVisibility( View.GONE );	
			listScrollView.setVisibility( View.VISIBLE );
			listScrollView.scrollTo(0, 0);
			finishFlag = false;
		}
		
		if ( finishFlag ) {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch ( item.getItemId() ) {
		case android.R.id.home:
		{
			// The action-bar up arrow takes the same path as the back key: from a page to the
			// list, or from the list to finish.
			onBackPressed();
		} break;
		}		
		return super.onOptionsItemSelected(item);
	}	
}
