// Stand-in for GoogleDocumentsListAtom of the old Google API client: the Docs List feed's XML
// namespaces by prefix.
package com.google.api.data.docs.v3.atom;

import java.util.Map;

public final class GoogleDocumentsListAtom {
	public static final Map<String, String> NAMESPACE_DICTIONARY = Map.of(
			"", "http://www.w3.org/2005/Atom",
			"gd", "http://schemas.google.com/g/2005",
			"docs", "http://schemas.google.com/docs/2007");
}
