/*
 * Orders Pair objects by their Integer first value, ascending, ignoring second; InkSearchUtils
 * uses it to sort a stroke group by stroke id. Each first must be an Integer or the cast throws.
 */
package unnamed;

import android.util.Pair;

import java.util.Comparator;

final class PairFirstComparator implements Comparator {
    public final int compare(Object left, Object right) {
        int result = -1;
        Pair leftPair = (Pair)left;
        Pair rightPair = (Pair)right;
        if(((Integer)leftPair.first).intValue() == ((Integer)rightPair.first).intValue()) {
            result = 0;
        } else if(((Integer)leftPair.first).intValue() > ((Integer)rightPair.first).intValue()) {
            result = 1;
        }

        return result;
    }
}
