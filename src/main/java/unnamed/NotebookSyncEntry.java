package unnamed;

/**
 * A notebook row as the Evernote memo sync sees it: its sync entry for the current user and its
 * own modified time.
 */
public final class NotebookSyncEntry {
	public int id;
	public String title;
	public String guid;
	public long syncTime;
	public long devModifiedTime;
	public boolean isDeleted;

	public NotebookSyncEntry(int id, String title, String guid, long syncTime, long devModifiedTime, int isDeleted) {
		this.id = id;
		this.title = title;
		this.guid = guid;
		this.syncTime = syncTime;
		this.devModifiedTime = devModifiedTime;
		this.isDeleted = isDeleted != 0;
	}
}
