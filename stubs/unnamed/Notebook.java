// Stand-in for the Evernote API's notebook.
package unnamed;

import java.io.Serializable;

/**
 * Unlike the API's Notebook, this stub has no setters for guid or the default flag.
 */
public class Notebook implements Serializable {
	String guid;
	private String name;
	private String stack;
	long serviceCreated;
	long serviceUpdated;
	boolean defaultNotebook;

	public String getGuid() {
		return guid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStack() {
		return stack;
	}

	public void setStack(String stack) {
		this.stack = stack;
	}

	public long getServiceCreated() {
		return serviceCreated;
	}

	public void setServiceCreated(long serviceCreated) {
		this.serviceCreated = serviceCreated;
	}

	public long getServiceUpdated() {
		return serviceUpdated;
	}

	public void setServiceUpdated(long serviceUpdated) {
		this.serviceUpdated = serviceUpdated;
	}

	public boolean isDefaultNotebook() {
		return defaultNotebook;
	}
}
