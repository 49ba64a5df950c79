/*
 * Orders android Pairs by their Integer first value, ascending. Equal firsts compare as 0, so a
 * stable sort keeps their order.
 */
package unnamed;

import android.util.Pair;

import java.util.Comparator;

final class PairOrderComparator implements Comparator
{
	@Override
	public final int compare(final Object o_pair1, final Object o_pair2)
    {
        final Pair pair1 = (Pair)o_pair1;
        final Pair pair2 = (Pair)o_pair2;
        if (((Integer)pair1.first).intValue() == ((Integer)pair2.first).intValue())
        	return 0;
        return (((Integer)pair1.first).intValue() > ((Integer)pair2.first).intValue() ? 1 : -1);
    }
}
