package unnamed;

/**
 * <p>
 * One match found by the ink search engine: the id of the memo, the start index and length of the matched part,
 * and the accuracy level of the match.
 * </p>
 */
public final class SearchMatch2 {
	
	/**
	 * The last matched index is startIdx + length - 1.
	 */
	public AccuracyLevel accuracy;

	public int startIdx;
	public int length;
	public int memoId;
}
