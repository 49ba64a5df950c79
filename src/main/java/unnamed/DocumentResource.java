/*
 * Creates and uploads documents through the documents-list service using the Google client request
 * API. executeInsert posts either Atom metadata or a local file and parses the reply into the
 * caller's entry type. A JPEG upload takes two calls in order: getUploadUrl posts a titled request
 * and returns its Location header, then uploadFile PUTs the file bytes to that URL. The three
 * keyed fields map to and from XML.
 */
package unnamed;

import android.net.Uri;

import com.cylazo.dionote.util.Utils;
import com.google.api.client.googleapis.GoogleHeaders;
import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.util.DataUtil;
import com.google.api.client.util.Key;
import com.google.api.client.xml.atom.AtomContent;
import com.google.api.data.docs.v3.atom.GoogleDocumentsListAtom;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DocumentResource implements Cloneable {
	@Key("gd:resourceId")
	public String resourceId;

	@Key
	public String title;
	
	@Key("updated")
	public String updated;
	
	@Override
	public DocumentResource clone() {
		return (DocumentResource) DataUtil.clone(this);
	}


	public static DocumentResource executeInsert(GoogleTransport transport,
			DocumentResource entry, String destUrl, String metadataXml,
			int fileType) throws IOException {
		HttpRequest request = transport.buildPostRequest();
		request.setUrl(destUrl);
		HttpContent localObject;
		// A fileType of -1 sends the entry itself as Atom XML. Any other value sends the file at
		// metadataXml, with the title passed in the Slug header.
		if (fileType == -1) {
			AtomContent atomcontent = new AtomContent();
			atomcontent.namespaceDictionary = GoogleDocumentsListAtom.NAMESPACE_DICTIONARY;
			atomcontent.entry = entry;
			localObject = atomcontent;
		} else {
			GoogleHeaders.setSlug(request.headers, entry.title);
			InputStreamContent inputstreamcontent = new InputStreamContent();
			inputstreamcontent.setFileInput(new File(metadataXml));
			// Picks the upload's MIME type; for example, 2 gives text/plain and 1 gives
			// application/pdf. A value with no case does not assign type.
			switch (fileType) {
			case 2:
				inputstreamcontent.type = "text/plain";
				break;
			case 7:
				inputstreamcontent.type = "text/html";
				break ;
			case 3:
				inputstreamcontent.type = "application/rtf";
				break;
			case 8:
				inputstreamcontent.type = "application/vnd.oasis.opendocument.text";
				break;
			case 1:
				inputstreamcontent.type = "application/pdf";
				break;
			case 5:
				inputstreamcontent.type = "application/x-director";
				break;
			case 4:
				inputstreamcontent.type = "image/jpeg";
				break;
			case 6:
				inputstreamcontent.type  = "folder";
				break;
			
		     }
			 localObject = inputstreamcontent;
	    }
		request.content = localObject;
		// The file stream is closed whether execution or parsing succeeds or fails; Atom content
		// has no stream to close.
		try {
			return (DocumentResource)request.execute().parseAs(entry.getClass());
		} finally {
			if (localObject instanceof InputStreamContent && ((InputStreamContent) localObject).inputStream != null)
				((InputStreamContent) localObject).inputStream.close();
		}
	}

	public static String getUploadUrl(GoogleTransport gd, String elementTitle,
			String destUrl, String filePath) throws IOException {
		String uploadUrl = null;

		HttpRequest request = gd.buildPostRequest();
		request.setUrl(destUrl);

		// Returns null without sending anything when no file exists at filePath.
		if (filePath == null || !new File(filePath).exists()) {
			return uploadUrl;
		}

		request.headers.a("Content-Type", "image/jpeg");

		// An absent or empty title is sent as No_title, and the title is URL-encoded for the Slug
		// header.
		String title = "No_title";
		if (elementTitle != null && !elementTitle.isEmpty())
			title = Utils.stringCheck(elementTitle);

		request.headers.a("Slug", Uri.encode(title));

		HttpResponse res = request.execute();
		// uploadUrl stays null unless the reply carries a Location header.
		if (res.headers.f != null
				&& res.headers.f.containsKey("Location")) {
			uploadUrl = res.headers.f.get("Location")
					.toString();
		}

		// The reply body is not used, so its stream is only closed.
		InputStream in = res.getContent();
		if (in != null) {
			in.close();
		}

		return uploadUrl;
	}

	public static DocumentResource uploadFile(GoogleTransport gd,
			String uploadUrl, String src) throws IOException {

		File file = new File(src);
		HttpRequest putrequest = gd.buildPutRequest();
		// A null uploadUrl means no URL is set on the request here.
		if (uploadUrl != null) {
			putrequest.setUrl(uploadUrl);
		}

		putrequest.headers.a("Content-Type", "image/jpeg");
		InputStreamContent inputstreamcontent = new InputStreamContent();
		inputstreamcontent.type = "image/jpeg";
		inputstreamcontent.inputStream = new FileInputStream(file);
		putrequest.content = inputstreamcontent;
		HttpResponse resp;
		// The file stream is closed once the PUT returns or fails, before the reply is parsed.
		try {
			resp = putrequest.execute();
		} finally {
			if (inputstreamcontent.inputStream != null)
				inputstreamcontent.inputStream.close();
		}

		return (DocumentResource) resp.parseAs(DocumentResource.class);
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getUpdated() {
		return updated;
	}

	public void setTItle(String title) {
		this.title = title;
	}
}
