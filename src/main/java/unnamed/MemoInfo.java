package unnamed;

/**
 * Plain holder for one memo row.
 */
public final class MemoInfo {
    public int memoId;
    public String title;
    public int notebookId;
    public long createdTime;
    public long modifiedTime;
    public boolean isDeleted = false;
    public int memoType;
    private String syncId;

    /**
     * Any nonzero deleted value marks the memo deleted; only 0 means live.
     */
    public MemoInfo(int memoId, String title, int notebookId, String syncId, long createdTime, long modifiedTime, int deleted, int memoType) {
        this.memoId = memoId;
        this.title = title;
        this.notebookId = notebookId;
        this.syncId = syncId;
        this.createdTime = createdTime;
        this.modifiedTime = modifiedTime;
        if(deleted == 0) {
            this.isDeleted = false;
        } else {
            this.isDeleted = true;
        }

        this.memoType = memoType;
    }
}
