package unnamed;

import android.graphics.Rect;

/**
 * Pairs a piece of text with the rectangle it occupies.
 */
public final class TextRegion {
	public Rect  bounds; // 텍스트가 존재하는 영역
	public String text; // 텍스트
}
