package com.cylazo.inktextedit.editview;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.BufferType;
import unnamed.EditUtils;
import unnamed.EditableSprite;
import unnamed.EllipsizeMode;
import unnamed.ItemView;
import unnamed.SpriteFactory;
import unnamed.SpriteRenderer;

/**
 * editable {@link InkTextView} which has different property from TextView.<br>
 * <br>
 * contains an {@link EditableSprite} in <code>super.getSprite()</code>.<br>
 * <code>SpriteUtils.TruncateAt.MARQUEE</code> is not allowed.<br>
 */
public class InkTextEdit extends InkTextView {
	private boolean viewMode = false;

	public InkTextEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InkTextEdit(Context context, AttributeSet attrs) {
		// Uses the theme's edit text style as the default style attribute.
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public InkTextEdit(final Context context) {
		this(context, null);
	}

	@Override
	final protected boolean allowsEditing() {
		// Always true, and final so subclasses cannot turn editing off.
		return true;
	}

	@Override
	final protected SpriteRenderer createRenderer() {
		return SpriteFactory.getEditRenderer();
	}

	/**
	 * InkTextEdit does not support <code>SpriteUtils.TruncateAt.MARQUEE</code>.
	 * 
	 * @param at ellipsizing mode.
	 */
	@Override
	public void setEllipsize(EllipsizeMode at) {
		// Rejected before super runs, so MARQUEE is never applied.
		if (at == EllipsizeMode.MARQUEE)
			throw new IllegalArgumentException("InkTextEdit cannot use the ellipsize mode SpriteUtils.TruncateAt.MARQUEE");
		super.setEllipsize(at);
	}

	public final EditableSprite getEditableSprite() {
		// Throws ClassCastException if the sprite is not an EditableSprite. setSprite always
		// forces EDITABLE, which the class contract ties to holding an EditableSprite.
		return (EditableSprite) super.getSprite();
	}

	@Override
	public void setSprite(ItemView sprite, BufferType type) {
		// The caller's buffer type is ignored; every sprite is set as EDITABLE.
		super.setSprite(sprite, BufferType.EDITABLE);
	}

	/**
	 * selects the range of the editable sprite from startIdx to endIdx.
	 * 
	 * @param startIdx start of the selection
	 * @param endIdx end of the selection
	 */
	public void setSpriteSelection(int startIdx, int endIdx) {
		EditUtils.setSelection(getEditableSprite(), startIdx, endIdx);
	}

	/**
	 * set the SpriteSelection as index
	 * 
	 * @param index cursor position; values out of range are replaced by 0
	 */
	public void setSpriteSelection(int index) {
		// validate the range
		if (getSpriteLength() < index || index < 0) {
			// An index equal to the length is allowed and places the cursor at the end. Anything
			// outside goes to 0, not to the nearest end: with length 5, 5 stays 5 and 7 becomes 0.
			index = 0;
		}
		// Equal start and end give a collapsed cursor.
		setSpriteSelection(index, index);
	}

	@Override
	public final void refreshSprite() {
		// Overridden only to make it final.
		super.refreshSprite();
	}

	public void setIsViewMode(boolean viewMode) {
		this.viewMode = viewMode;
	}

	public final boolean isViewMode() {
		return viewMode;
	}

}
