// Stand-in for the Evernote SDK's note store client (it is its own service client). The store is a
// folder of this machine (EvernoteSession.root): notebooks/<guid> and notes/<guid> hold the
// serialized Notebook and Note, resources/<guid> the data of each resource.
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Keeps notebooks, notes and resource bodies as serialized files under EvernoteSession.root, where
 * the real client sends Thrift calls to the Evernote service. Unlike the service, createNote never
 * falls back to the default notebook: a note without a notebook guid gets EDAMNotFoundException.
 * findNotes returns notes in the order of their random guids, since this NoteFilter carries no
 * order to ask for.
 */
public class NoteStoreClient {
	private final EvernoteSession session;
	private final File root = EvernoteSession.root();

	NoteStoreClient(EvernoteSession session) {
		this.session = session;
	}

	public NoteStoreClient getService() {
		return this;
	}

	private File file(String kind, String guid) {
		File dir = new File(root, kind);
		dir.mkdirs();
		return new File(dir, guid);
	}

	private List<String> guids(String kind) {
		String[] names = file(kind, "").list();
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	private static <T> T load(File f) throws EDAMSystemException {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
			return (T) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new EDAMSystemException(e);
		}
	}

	private <T> T get(String kind, String guid, String identifier) throws EDAMNotFoundException, EDAMSystemException {
		File f = file(kind, String.valueOf(guid));
		if (!f.isFile()) {
			throw new EDAMNotFoundException(identifier);
		}
		return load(f);
	}

	private void save(String kind, String guid, Serializable object) throws EDAMSystemException {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(kind, guid)))) {
			out.writeObject(object);
		} catch (IOException e) {
			throw new EDAMSystemException(e);
		}
	}

	/** A copy as the service keeps it: without the resource bodies. */
	private static <T extends Serializable> T copy(T object) throws EDAMSystemException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new ObjectOutputStream(bytes).writeObject(object);
			return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new EDAMSystemException(e);
		}
	}

	public List<Notebook> listNotebooks(String token) throws EDAMUserException, EDAMSystemException, TException {
		session.check(token);
		List<Notebook> notebooks = new ArrayList<Notebook>();
		for (String guid : guids("notebooks")) {
			notebooks.add((Notebook) load(file("notebooks", guid)));
		}
		return notebooks;
	}

	private Notebook storeNotebook(String token, Notebook notebook, Notebook old)
			throws EDAMUserException, EDAMSystemException, TException {
		List<Notebook> notebooks = listNotebooks(token);
		for (Notebook other : notebooks) {
			if (other.getName().equalsIgnoreCase(notebook.getName()) && !other.guid.equals(notebook.guid)) {
				throw new EDAMUserException(EDAMErrorCode.DATA_CONFLICT, "Notebook.name");
			}
		}
		Notebook stored = copy(notebook);
		stored.serviceUpdated = System.currentTimeMillis();
		if (old == null) {
			stored.guid = UUID.randomUUID().toString();
			stored.serviceCreated = stored.serviceUpdated;
			stored.defaultNotebook = notebooks.isEmpty();
		} else {
			stored.serviceCreated = old.serviceCreated;
			stored.defaultNotebook = old.defaultNotebook;
		}
		save("notebooks", stored.guid, stored);
		return stored;
	}

	public Notebook createNotebook(String token, Notebook notebook)
			throws EDAMUserException, EDAMSystemException, TException {
		return storeNotebook(token, notebook, null);
	}

	public void updateNotebook(String token, Notebook notebook)
			throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
		session.check(token);
		storeNotebook(token, notebook, (Notebook) get("notebooks", notebook.guid, "Notebook.guid"));
	}

	public NoteList findNotes(String token, NoteFilter filter, int offset, int maxNotes)
			throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
		session.check(token);
		if (filter.notebookGuid != null) {
			get("notebooks", filter.notebookGuid, "Notebook.guid");
		}
		List<Note> found = new ArrayList<Note>();
		for (String guid : guids("notes")) {
			Note note = load(file("notes", guid));
			if (filter.notebookGuid == null || filter.notebookGuid.equals(note.getNotebookGuid())) {
				note.content = null;
				found.add(note);
			}
		}
		int from = Math.min(offset, found.size());
		return new NoteList(found.subList(from, from + Math.min(maxNotes, found.size() - from)), found.size());
	}

	private Note storeNote(Note note, String guid, Note old) throws EDAMSystemException {
		Note stored = copy(note);
		stored.guid = guid;
		long now = System.currentTimeMillis();
		stored.created = stored.created != 0 ? stored.created : now;
		stored.updated = stored.updated != 0 ? stored.updated : now;
		List<String> kept = new ArrayList<String>();
		try {
			for (int i = 0; note.resources != null && i < note.resources.size(); i++) {
				Resource resource = stored.resources.get(i);
				byte[] body = note.resources.get(i).data == null ? null : note.resources.get(i).data.read();
				if (resource.guid == null) {
					resource.guid = UUID.randomUUID().toString();
				}
				if (body != null) {
					Files.write(file("resources", resource.guid).toPath(), body);
				}
				kept.add(resource.guid);
			}
		} catch (IOException e) {
			throw new EDAMSystemException(e);
		}
		// As the service answers, a note without resources has none (null), not an empty list.
		stored.resources = kept.isEmpty() ? null : stored.resources;
		if (old != null) {
			deleteResources(old, kept);
		}
		save("notes", stored.guid, stored);
		return stored;
	}

	private void deleteResources(Note note, List<String> kept) {
		if (note.resources == null) {
			return;
		}
		for (Resource resource : note.resources) {
			if (!kept.contains(resource.guid)) {
				file("resources", resource.guid).delete();
			}
		}
	}

	public Note createNote(String token, Note note)
			throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
		session.check(token);
		get("notebooks", note.getNotebookGuid(), "Note.notebookGuid");
		return storeNote(note, UUID.randomUUID().toString(), null);
	}

	public Note updateNote(String token, Note note)
			throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
		session.check(token);
		return storeNote(note, note.guid, (Note) get("notes", note.guid, "Note.guid"));
	}

	public void deleteNote(String token, String guid)
			throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
		session.check(token);
		deleteResources((Note) get("notes", guid, "Note.guid"), new ArrayList<String>());
		file("notes", guid).delete();
	}

	public byte[] getResourceData(String token, String guid)
			throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
		session.check(token);
		File f = file("resources", guid);
		if (!f.isFile()) {
			throw new EDAMNotFoundException("Resource.guid");
		}
		try {
			return Files.readAllBytes(f.toPath());
		} catch (IOException e) {
			throw new EDAMSystemException(e);
		}
	}

	public String getNoteContent(String token, String guid)
			throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
		session.check(token);
		return ((Note) get("notes", guid, "Note.guid")).content;
	}

	public void sendExpungeNotebook(String token, String guid)
			throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
		NoteFilter filter = new NoteFilter();
		filter.setNotebookGuid(guid);
		for (Note note : findNotes(token, filter, 0, Integer.MAX_VALUE).getNotes()) {
			deleteNote(token, note.guid);
		}
		file("notebooks", guid).delete();
	}

	/** The expunge is done by sendExpungeNotebook; there is no reply to read. */
	public void receiveExpungeNotebook() {
	}
}
