// Stand-in for the old Google API client's error response exception, with the failed response.
package unnamed;

import com.google.api.client.http.HttpResponse;

import java.io.IOException;

public class GoogleResponseException extends IOException {
	public HttpResponse response;
}
