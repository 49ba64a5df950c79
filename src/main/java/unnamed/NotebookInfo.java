/*
 * Plain holder for one notebook's record fields and its memo list. The default constructor marks
 * id, order and both times as unset with -1; the full constructor sets the times to 0 and keeps
 * the caller's list.
 */
package unnamed;

import java.util.ArrayList;

public final class NotebookInfo {

	public int id;
	public String title;
	public String folderName;
	public int order;
	
	public long createdTime;
	public long modifiedTime;
	public int memoCount;
	public ArrayList memos;
	
	
	public NotebookInfo() {
		id = -1;
		folderName = null;
		order = -1;
		createdTime = -1;
		modifiedTime = -1;
		memoCount = 0;
		memos = new ArrayList();
	}

	public NotebookInfo(String title, String folderName, int order,
			ArrayList memos) {
		id = -1;
		this.title = title;
		this.folderName = folderName;
		this.order = order;
		
		createdTime = 0;
		modifiedTime = 0;
		memoCount = 0;
		this.memos = memos;
	}
}
