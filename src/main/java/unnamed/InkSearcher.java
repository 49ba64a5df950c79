package unnamed;

import com.cylazo.inksearch.jniInterface;

/**
 * <p><code>InkSearcher</code> searches the ink data of an {@link InkStorage} for a query, given as an
 * {@link InkPointList}.</p>
 * 
 * <p>The storage to search shall be set by <code>setStorage()</code> before searching.</p>
 * 
 * @see InkPointList
 */
public final class InkSearcher
{
    private long      handle  = 0L;
	private InkStorage storage = null;

    public InkSearcher()
    {
    	// Each instance owns one native searcher. It is destroyed only in finalize, so it lives
    	// until garbage collection.
    	handle = jniInterface.createDefaultSearcher();
    }

    protected void finalize() throws Throwable
    {
    	jniInterface.destroySearcher(handle);
        super.finalize();
    }

    /**
     * Modes differ only in the first Option value; the second is always 80.0. Any other mode uses
     * the NORMAL values.
     */
    public int setMode(final SearchMode mode) {
    	jniInterface.Option option = null;
    	switch (mode) {
    	case FASTEST:
    		option = new jniInterface.Option(0.5, 80.0);
    		break;
    	case NORMAL:
    		option = new jniInterface.Option(0.4, 80.0);
    		break;
    	case EXACTLY:
    		option = new jniInterface.Option(0.2, 80.0);
    		break;
    	default:
    		option = new jniInterface.Option(0.4, 80.0);
    		break;
    	}
    	return jniInterface.setOption(handle, option);
    }

    public int setStorage(final InkStorage storage) {
        int result = -1;
        // A null storage returns -1 and keeps the storage set before.
        if (storage == null)
        	;
        else {
        	this.storage = storage;
        	result = jniInterface.setStorageToSearcher(handle, storage.handle);
        }
        return result;
    }

    /**
     * <p>Searches the memos with the given ids in the storage set by <code>setStorage()</code> for the query ink.</p>
	*
     * @param inkSearchTargetIDArray Ids of the memos to search.
     * @param pointList Query ink for the search.
     * @return If no storage is set or the search returns no result array, the result will be <code>null</code>.
     */
	public final SearchResultList search(int[] inkSearchTargetIDArray, final InkPointList pointList)  {

		SearchResultList searchResultArray = null;
		jniInterface.ResultArray nativeResultsArray = null;

		if (storage != null) {
			try {
				// The storage's one-permit lock keeps doSearch from overlapping updateMemo,
				// deleteMemo, buildIndex or destruction.
				storage.lock.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				return searchResultArray;
			}

			nativeResultsArray = jniInterface.doSearch(handle, inkSearchTargetIDArray, pointList);
			storage.lock.release();

			if (nativeResultsArray != null)
				searchResultArray = nativeResultsArray.convert();
		}
		return searchResultArray;
	}
}
