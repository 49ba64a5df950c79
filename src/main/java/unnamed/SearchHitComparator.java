/*
 * Orders SearchMatch2 objects ascending by memoId, then startIdx, then length. It returns 0 only
 * when all three are equal; the stored list is not read by compare.
 */
package unnamed;

import java.util.Comparator;

final class SearchHitComparator implements Comparator {

	final SearchResultList searchResults;
	
	SearchHitComparator(final SearchResultList results) {
		this.searchResults = results;
	}

	@Override
	public int compare(final Object sm1, final Object sm2) {
		final SearchMatch2 i1 = (SearchMatch2)sm1;
        final SearchMatch2 i2 = (SearchMatch2)sm2;
 
        if (i1.memoId < i2.memoId) {
        	return -1;
        } else if (i1.memoId > i2.memoId) {
        	return 1;
        }
 
        if (i1.startIdx < i2.startIdx) {
        	return -1;
        } else if (i1.startIdx > i2.startIdx) {
        	return 1;
        }

        if (i1.length < i2.length) {
        	return -1;
        } else if (i1.length > i2.length) {
        	return 1;
        } else {
        	return 0;
        }
	}
}
