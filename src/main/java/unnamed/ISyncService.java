/*
 * Binder interface to a sync service. Every call takes a target id, an id and a password, and may
 * throw RemoteException when the call across processes fails; two calls return an int and three
 * return a Bundle.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISyncService extends IInterface {
    int queryStatus(int targetId, String id, String pw) throws RemoteException;

    Bundle sendRequestWithBundle(int targetId, String id, String pw, Bundle extras) throws RemoteException;

    int updateStatus(int targetId, String id, String pw) throws RemoteException;

    Bundle fetchInfo(int targetId, String id, String pw, String url) throws RemoteException;

    Bundle fetchDetails(int targetId, String id, String pw, String url1, String url2) throws RemoteException;

}
