/*
 * Callback that receives a single String value.
 */
package unnamed;

public interface StringListener {
    void onString(String value);
}
