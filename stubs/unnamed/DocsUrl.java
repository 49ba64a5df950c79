// Stand-in for DocsUrl of the old Google API client: a Google Docs List feed address.
package unnamed;

public class DocsUrl {
	public final String url;
	public String category;

	public DocsUrl(String url) {
		this.url = url;
	}

	public static DocsUrl of(String path) {
		return new DocsUrl("https://docs.google.com/feeds/" + path);
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
