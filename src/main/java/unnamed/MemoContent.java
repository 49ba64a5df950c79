package unnamed;

/**
 * Memo file contents. Pen width defaults to 1 and font size to 12.
 */
public final class MemoContent {
	public byte[] data;
	public int penWidth = 1;
	public int fontSize = 12;
	public boolean locked = false;
	public ItemView canvas = null;
	// Set by FileUtils.readRecordFile for a memo saved as plain text.
	public boolean isPlainText;
	public TextBuffer text;

	/**
	 * Creates a TextBuffer on the first call and returns the same instance afterwards.
	 */
	public final ItemView getCanvas() {

		if (canvas == null) {
			canvas = new TextBuffer();
		}

		return canvas;
	}

}
