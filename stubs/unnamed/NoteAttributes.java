// Stand-in for the Evernote API's note attributes: the one the app sets (a memo's index).
package unnamed;

import java.io.Serializable;

public class NoteAttributes implements Serializable {
	private String value;

	public String a() {
		return value;
	}

	public void a(String value) {
		this.value = value;
	}
}
