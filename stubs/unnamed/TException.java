// Stand-in for Thrift's TException, the Evernote SDK's transport-level error.
package unnamed;

public class TException extends Exception {
}
