// Stand-in for the Evernote SDK's connection timeout.
package unnamed;

public class EvernoteTimeoutException extends TException {
}
