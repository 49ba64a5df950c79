// Stand-in for the native ink search library (dise) behind jniInterface's native methods;
// Robolectric binds it in their place (robolectric.properties). Storages hold each memo's strokes
// in memory, one per path. A search compares the query's strokes with every run of as many
// consecutive strokes in the memos (InkShapes.distance) and reports the runs scoring at least the
// option's limit.
package standin;

import android.graphics.Point;

import com.cylazo.inksearch.jniInterface;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import unnamed.InkPointList;

@Implements(jniInterface.class)
public class ShadowJniInterface {
    private static final Map<String, Map<Integer, List<int[]>>> storages = new ConcurrentHashMap<String, Map<Integer, List<int[]>>>();
    private static final Map<Long, Object> handles = new ConcurrentHashMap<Long, Object>();
    private static final AtomicLong next = new AtomicLong();

    static class Searcher {
        jniInterface.Option option = new jniInterface.Option(0.4, 80.0);
        Map<Integer, List<int[]>> storage;
    }

    private static long put(Object object) {
        long handle = next.incrementAndGet();
        handles.put(handle, object);
        return handle;
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, List<int[]>> storage(long handle) {
        Object object = handles.get(handle);
        return object instanceof Map ? (Map<Integer, List<int[]>>) object : null;
    }

    @Implementation
    protected static long createStorage(String path) {
        Map<Integer, List<int[]>> memos = storages.get(path);
        if (memos == null) storages.put(path, memos = new ConcurrentHashMap<Integer, List<int[]>>());
        return put(memos);
    }

    @Implementation
    protected static int destroyStorage(long storage) {
        return handles.remove(storage) == null ? -1 : 0;
    }

    @Implementation
    protected static int setLogLevel(int level) {
        return 0;
    }

    @Implementation
    protected static long createSearcher(String dict) {
        return put(new Searcher());
    }

    @Implementation
    protected static int destroySearcher(long searcher) {
        return handles.remove(searcher) == null ? -1 : 0;
    }

    @Implementation
    protected static int setOption(long searcher, jniInterface.Option option) {
        Object s = handles.get(searcher);
        if (!(s instanceof Searcher)) return -1;
        ((Searcher) s).option = option;
        return 0;
    }

    @Implementation
    protected static int setStorageToSearcher(long searcher, long storage) {
        Object s = handles.get(searcher);
        if (!(s instanceof Searcher) || storage(storage) == null) return -1;
        ((Searcher) s).storage = storage(storage);
        return 0;
    }

    @Implementation
    protected static int updateMemo(long storage, int memoId, InkPointList ink) {
        Map<Integer, List<int[]>> memos = storage(storage);
        if (memos == null) return -1;
        memos.put(memoId, strokes(ink));
        return 0;
    }

    @Implementation
    protected static int deleteMemo(long storage, int memoId) {
        Map<Integer, List<int[]>> memos = storage(storage);
        return memos != null && memos.remove(memoId) != null ? 0 : -1;
    }

    @Implementation
    protected static int buildIndex(long storage) {
        return storage(storage) == null ? -1 : 0;
    }

    @Implementation
    protected static int[] getMemoIdList(long storage) {
        Map<Integer, List<int[]>> memos = storage(storage);
        if (memos == null) return null;
        int[] ids = new int[memos.size()];
        int i = 0;
        for (int id : memos.keySet()) ids[i++] = id;
        return ids;
    }

    @Implementation
    protected static jniInterface.ResultArray doSearch(long searcher, int[] memoIds, InkPointList query) {
        Object s = handles.get(searcher);
        if (!(s instanceof Searcher) || ((Searcher) s).storage == null) return null;
        Searcher engine = (Searcher) s;
        List<int[]> wanted = strokes(query);
        jniInterface.ResultArray hits = new jniInterface.ResultArray();
        for (int id : memoIds) {
            List<int[]> memo = engine.storage.get(id);
            for (int i = 0; memo != null && !wanted.isEmpty() && i + wanted.size() <= memo.size(); i++) {
                double score = 100 * (1 - InkShapes.distance(wanted, memo.subList(i, i + wanted.size())));
                if (score >= engine.option.limit) {
                    jniInterface.Result hit = new jniInterface.Result();
                    hit.doc = id;
                    hit.stroke = i;
                    hit.size = wanted.size();
                    hit.score = score;
                    hits.add(hit);
                    i += wanted.size() - 1;
                }
            }
        }
        return hits;
    }

    /** The strokes of an ink list: points up to each mark with a negative x. */
    private static List<int[]> strokes(InkPointList ink) {
        InkShapes.Ink collected = new InkShapes.Ink();
        for (Object o : ink) {
            Point p = (Point) o;
            if (p.x < 0) collected.end();
            else collected.add(p.x, p.y);
        }
        collected.end();
        return collected.strokes;
    }
}
