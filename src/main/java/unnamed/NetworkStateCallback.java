package unnamed;

/**
 * Told by NetworkInfoReceiver when connectivity changes.
 */
public interface NetworkStateCallback {
	void onNetworkStateChanged();
}
