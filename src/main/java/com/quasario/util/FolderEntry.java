/*
 * Builds a document-list entry labelled as a folder through its category, and creates such folders
 * remotely by passing the entry and a title to the inherited insert.
 */
package com.quasario.util;

import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.util.Key;

import java.io.IOException;

import unnamed.Category;
import unnamed.DocumentResource;

public class FolderEntry extends DocumentResource {
	public FolderEntry() {
		category = new Category();
		category.label = "folder";

		if ("folder".equals("viewed")) {
			category.scheme = "http://schemas.google.com/g/2005/labels";
			category.term = "http://schemas.google.com/g/2005/labels#" + "folder";
		} else {
			category.scheme = "http://schemas.google.com/g/2005#kind";
			category.term = "http://schemas.google.com/docs/2007#" + "folder";
		}
	}
	
	/**
	 * The Key annotation lets the Google API client carry this field when the entry is serialized
	 * or parsed.
	 */
	@Key
	public Category category;

	@Override
	public FolderEntry clone() {
		return (FolderEntry) super.clone();
	}

	/**
	 * Delegates to the superclass insert with null and -1 as its last two arguments, then casts
	 * the result back to a folder.
	 */
	public static FolderEntry executeInsert(GoogleTransport transport, FolderEntry entry, String title) throws IOException {
		return (FolderEntry) DocumentResource.executeInsert(transport, entry, title, null, -1);
	}
}
