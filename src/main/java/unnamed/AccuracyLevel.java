package unnamed;

/**
 * <p>
 * An enumerator to take accuracy level of a search match. It consists of five levels, which are represented
 * in the form of numbers.
 * </p>
 * 
 * @see SearchMatch2
 */
public enum AccuracyLevel {
	/** The highest level of accuracy, that is equal to 0. */
	VERY_HIGH(0),
	/** The second level of accuracy, that is equal to 1. */
	HIGH(1),
	/** the third level of accuracy, that is equal to 2. */
	NORMAL(2),
	/** The fourth level of accuracy, that is equal to 3. */
	LOW(3),
	/** The lowest level of accuracy, that is equal to 4. */
	VERY_LOW(4);

	/**
	 * A lower number means higher accuracy. restoreIndices copies this number into
	 * SearchHit.accuracy.
	 */
	private int value = 0;

	AccuracyLevel(int value) {
		this.value = value;
	}

	public int toInteger() {
		return value;
	}
}
