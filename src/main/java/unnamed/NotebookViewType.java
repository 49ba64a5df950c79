/*
 * View modes: the large notebook list, the small notebook list, or memos.
 */
package unnamed;

public enum NotebookViewType {
	NOTEBOOK_LARGE,
	NOTEBOOK_SMALL,
	MEMO,
}
