// Stand-in for the Evernote SDK's choice of service.
package unnamed;

public enum EvernoteService {
	PRODUCTION
}
