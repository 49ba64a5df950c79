/*
 * A list of SearchMatch2 results with helpers that group them by memo id. sortByRange orders them
 * by memo, start and length. uniqueIds returns each memo id once, in HashSet iteration order
 * rather than sorted order. countById and filterById scan the whole list; filterById returns a new
 * list holding the same match objects, empty when nothing matches.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

public final class SearchResultList extends ArrayList
{
    private static final long serialVersionUID = 1L;

    public void sortByRange()
    {
        Collections.sort(this, new SearchHitComparator(this));
    }

    public int[] uniqueIds()
    {
        // Unique memoIds
        ArrayList tmp = new ArrayList();
        for (int i = 0; i < this.size(); i++)
            tmp.add(Integer.valueOf(((SearchMatch2)get(i)).memoId));
        Collections.sort(tmp);
        HashSet hs;
        hs = new HashSet(tmp);
        int[] memoIds = new int[hs.size()];
        int count = 0;
        Iterator p = hs.iterator();
        while (p.hasNext())
            memoIds[count++] = ((Integer)p.next()).intValue();
        return memoIds;
    }

    public int countById(int id)
    {
        int result = 0;
        for (int i = 0; i < this.size(); i++)
            if (((SearchMatch2)get(i)).memoId == id)
                result++;
        return result;
    }

    public SearchResultList filterById(int id)
    {
        SearchResultList result = new SearchResultList();
        for (int i = 0; i < this.size(); i++)
            if (((SearchMatch2)get(i)).memoId == id)
                result.add((SearchMatch2)get(i));
        return result;
    }
}
