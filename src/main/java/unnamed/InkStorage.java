package unnamed;

import com.cylazo.inksearch.jniInterface;

import java.util.concurrent.Semaphore;

/**
 * <p>
 * <code>InkStorage</code> wraps a native ink storage. Access to it is guarded by a semaphore.
 * </p>
 * 
 * @see InkSearcher
 */
public final class InkStorage {
	/**
	 * InkSearcher.setStorage passes this handle to bind the native searcher.
	 */
	public long handle = 0;
	Semaphore  lock   = null;

	/**
	 * <p>
	 * A constructor. It creates the native storage for the given path and the lock guarding it.
	 * </p>
	 */
	public InkStorage(final String filePath) {
		this.handle = jniInterface.createStorage(filePath);
		// A single permit, so native calls on this storage run one at a time.
		this.lock = new Semaphore(1);
	}

	protected void finalize() throws Throwable {
		try {
			lock.acquire();
			jniInterface.destroyStorage(handle);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		lock.release();
		super.finalize();
	}

	public int buildIndex() {
		int result = -1;
		try {
			lock.acquire();
			result = jniInterface.buildIndex(handle);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return result;
		}
		lock.release();
		return result;
	}

	public int updateMemo(final int id, final InkPointList data) {
		// If acquire is interrupted the native call is skipped, and -1 is returned.
		int result = -1;
		try {
			lock.acquire();
			result = jniInterface.updateMemo(handle, id, data);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return result;
		}
		lock.release();
		return result;
	}

	public int deleteMemo(final int id) {
		int result = -1;
		try {
			lock.acquire();
			result = jniInterface.deleteMemo(handle, id);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return result;
		}
		lock.release();
		return result;
	}
}
