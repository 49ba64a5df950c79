// Stand-in for the Evernote API's page of found notes.
package unnamed;

import java.util.List;

public class NoteList {
	private final List<Note> notes;
	private final int totalNotes;

	NoteList(List<Note> notes, int totalNotes) {
		this.notes = notes;
		this.totalNotes = totalNotes;
	}

	public List<Note> getNotes() {
		return notes;
	}

	public int getNotesSize() {
		return notes.size();
	}

	public int getTotalNotes() {
		return totalNotes;
	}
}
