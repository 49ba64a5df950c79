// Stand-in for Thrift's TTransportException.
package unnamed;

public class TTransportException extends TException {
}
