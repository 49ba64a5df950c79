package unnamed;

/**
 * Tag of a thumbnail or cover view: which row it shows and in which version. memoId is the
 * memo's id, or the notebook's for a cover; version is the cover type, or -1/0 for memos.
 */
public final class CoverCacheKey {
	public int position;
	public int memoId;
	public long modifiedTime;
	public int version;

	public CoverCacheKey(int position, int memoId, long modifiedTime, int version) {
		this.position = position;
		this.memoId = memoId;
		this.modifiedTime = modifiedTime;
		this.version = version;
	}
}
