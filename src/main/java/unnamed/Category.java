package unnamed;

import com.google.api.client.util.Key;

/**
 * Atom category; the leading @ in each key maps an XML attribute.
 */
public final class Category {

	@Key("@label")
	public String label;

	@Key("@scheme")
	public String scheme;

	@Key("@term")
	public String term;
}
