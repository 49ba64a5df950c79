/*
 * Holds one memo's row values as plain fields, with the deleted flag turned into a boolean.
 */
package unnamed;

public final class MemoInfo {
    public int memoId;
    public String title;
    public long createdTime;
    public long modifiedTime;
    public boolean isDeleted = false;
    public int memoType;
    public int memoIndex;
    private String syncId;

    public MemoInfo(int memoId, String title, int memoType, String syncId, long createdTime, long modifiedTime, int deleted, int memoIndex) {
        this.memoId = memoId;
        this.title = title;
        this.memoType = memoType;
        this.syncId = syncId;
        this.createdTime = createdTime;
        this.modifiedTime = modifiedTime;
        // Any non-zero deleted value marks the memo deleted, not just 1.
        if(deleted == 0) {
            this.isDeleted = false;
        } else {
            this.isDeleted = true;
        }

        this.memoIndex = memoIndex;
    }
}
