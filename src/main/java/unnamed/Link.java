/*
 * Holds one Atom link's rel, type and href, mapped from XML attributes.
 */
package unnamed;

import com.google.api.client.util.Key;

public final class Link {

	@Key("@rel")
	public String rel;
	
	@Key("@type")
	public String type;
	
	@Key("@href")
	public String href;
}
