// Stand-in for the Evernote API's note filter: notes of one notebook.
package unnamed;

public class NoteFilter {
	String notebookGuid;

	public void setNotebookGuid(String notebookGuid) {
		this.notebookGuid = notebookGuid;
	}
}
