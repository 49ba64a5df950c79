// Stand-in for the Evernote API's error for a request the service refuses.
package unnamed;

public class EDAMUserException extends Exception {
	private final EDAMErrorCode errorCode;
	private final String parameter;

	public EDAMUserException(EDAMErrorCode errorCode, String parameter) {
		this.errorCode = errorCode;
		this.parameter = parameter;
	}

	public EDAMErrorCode getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return "EDAMUserException(errorCode:" + errorCode + ", parameter:" + parameter + ")";
	}
}
