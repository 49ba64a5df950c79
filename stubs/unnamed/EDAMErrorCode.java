// Stand-in for the Evernote API's error codes.
package unnamed;

public enum EDAMErrorCode {
	AUTH_EXPIRED, DATA_CONFLICT, ENML_VALIDATION, QUOTA_REACHED
}
