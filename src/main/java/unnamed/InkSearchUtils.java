/*
 * Turns memo ink, a mix of pen strokes and typed characters, into point lists for a native ink
 * search engine, and runs indexing and searching per notebook. Memo bytes or an editor state are
 * flattened by extractInkItems into Range items. toInkData turns those into an InkPointList, which
 * the notebook's InkStorage stores with updateMemo before buildIndex rebuilds the index.
 * searchMemos builds its query from the open editor in the same way, and buildHighlightRanges maps
 * hits back to stroke element indices. The searcher and the per-notebook storage cache are static
 * and start null, so init must run before the indexing, deleting, syncing and search calls, and
 * again after clear.
 */
package unnamed;

import android.database.Cursor;
import android.graphics.Point;
import android.util.Log;
import android.util.Pair;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.inksearch.jniInterface;
import com.cylazo.inktextedit.editview.InkTextEdit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public final class InkSearchUtils {
    /**
     * Shared searcher; searchMemos points it at a notebook's storage before each search.
     */
    private static InkSearcher searchEngine = null;
    /**
     * Maps Integer notebook ids to InkStorage instances so each notebook's storage is opened once
     * per init; null before init and after clear.
     */
    private static Map engineCache = null;
    /**
     * Sorts stroke pairs by their first value, the stroke id, in the second pass of
     * extractInkItems.
     */
    private static final Comparator pairOrder = new PairFirstComparator();

    /**
     * Each text marker adds one break (NONE, UNKNOWN) or one space (PENDING), however many
     * characters its end counts. Every stroke item adds its coordinates as points, followed by a
     * stroke end.
     */
    private static InkPointList toInkData(Range[] items) {
        InkPointList inkData = new InkPointList();

        for(int index = 0; index < items.length; ++index) {
            if(items[index].start == Range.NONE) {
                inkData.addBreak();
            } else if(items[index].start == Range.UNKNOWN) {
                inkData.addBreak();
            } else if(items[index].start == Range.PENDING) {
                inkData.addSpace();
            } else {
                int[] coords = items[index].ranges;

                // ranges holds flat x,y pairs: {10, 20, 11, 21} gives points (10,20) and (11,21);
                // an odd trailing value is dropped by the integer division.
                for(int point = 0; point < coords.length / 2; ++point) {
                    inkData.add(new Point(coords[point * 2], coords[point * 2 + 1]));
                }

                inkData.addStrokeEnd();
            }
        }

        return inkData;
    }

    /**
     * Sets native logging to debug and replaces both the searcher and the storage cache, so
     * storages opened earlier are no longer reused.
     */
    public static void init() {
        jniInterface.setLogLevel(LogLevel.LEVEL_DEBUG.toInteger());
        searchEngine = null;
        engineCache = null;
        searchEngine = new InkSearcher();
        engineCache = new HashMap();
        searchEngine.setMode(SearchMode.NORMAL);
    }

    /**
     * Opens a notebook's storage at the app data directory plus "/" plus the notebook id on first
     * use and caches it; engineCache must be non-null, which only init ensures.
     */
    private static InkStorage getNotebookEngine(int notebookId) {
        InkStorage storage = (InkStorage)engineCache.get(Integer.valueOf(notebookId));
        if(storage == null) {
            storage = new InkStorage(DioNotePlusApp.dataDir + "/" + notebookId);
            engineCache.put(Integer.valueOf(notebookId), storage);
        }

        return storage;
    }

    /**
     * Returns updateMemo's status; callers treat 0 as success.
     */
    private static int addMemoData(int memoId, Range[] items, int notebookId) {
        InkPointList inkData = toInkData(items);
        return getNotebookEngine(notebookId).updateMemo(memoId, inkData);
    }

    /**
     * Removes the memo from the notebook's index. A delete status of 0 is followed by an index
     * rebuild whose status is returned; any other delete status is returned as is.
     */
    public static int getSearchStatus(int memoId, int notebookId) {
        InkStorage storage = getNotebookEngine(notebookId);
        int result = storage.deleteMemo(memoId);
        return result == 0 ? storage.buildIndex() : result;
    }

    private static ArrayList parseInkBytes(byte[] data) {
        ChunkGlyphSource source;
        try {
            // A decode failure is printed and leaves source null, so the method returns null
            // rather than throwing.
            EditState state = CanvasCodec.decodeCanvas(data);
            source = new ChunkGlyphSource(new TextBuffer(state.items));
        } catch (Exception e) {
            e.printStackTrace();
            source = null;
        }

        return extractInkItems(source);
    }

    /**
     * Returns null for a null or empty source. Otherwise it makes two passes over the elements,
     * kind 0 being strokes and kind 1 text characters. The first pass rewrites stroke coordinates
     * in place so groups sit side by side. The second emits one Range per kept stroke, with start
     * as its element index and ranges as its coordinates, and one marker Range per run of like
     * text characters.
     */
    private static ArrayList extractInkItems(ChunkGlyphSource source) {
        if(source == null) {
            return null;
        }

        int count = source.getCount();
        if(count <= 0) {
            return null;
        }

        long startMillis = System.currentTimeMillis();
        ArrayList items = new ArrayList();
        boolean hasInk = false;
        Point offset = new Point();
        offset.x = 0;
        offset.y = 0;
        int bottom = 0;

        // First pass: move the stroke groups so they follow each other line by line
        for(int index = 0; index < count; ++index) {
            TextElement element = source.getItem(index);
            // Text before the first drawn (non-eraser) stroke group is skipped in this pass.
            if(hasInk || element.getKind() != 1) {
                if(element.getKind() == 0) {
                    InkStroke stroke = (InkStroke)element;
                    if(!stroke.eraser) {
                        int last = index;

                        // A group is the run of following strokes with the same startTime, ending
                        // at the first text element or at a differing time; index then jumps to
                        // the group's last member.
                        for(int next = index + 1; next < count; ++next) {
                            TextElement nextElement = source.getItem(next);
                            if(nextElement.getKind() == 1) {
                                break;
                            }

                            InkStroke nextStroke = (InkStroke)nextElement;
                            if(stroke.startTime != nextStroke.startTime) {
                                break;
                            }

                            last = next;
                        }

                        // The group is moved so its left edge lands on offset.x and shifted down
                        // by offset.y; the returned point gives the next x and the lowest y
                        // reached.
                        Point end = adjustStrokeOffsets(source, index, last, offset, bottom);
                        offset.x = end.x;
                        bottom = end.y;
                        hasInk = true;
                        index = last;
                        continue;
                    }

                    // An eraser stroke is not moved; it only advances x by its toolType value.
                    offset.x += stroke.toolType;
                } else if(element.getKind() == 1) {
                    TextChar textChar = (TextChar)element;
                    new Range().end = 1;
                    if(textChar.getChar() == ' ') {
                        offset.x += 100;
                    } else {
                        offset.x = 0;
                        offset.y = bottom + 100;
                    }
                }
            }
        }

        // Second pass: collect the strokes in stroke order and merge runs of equal text kinds
        int last;
        // hasInk still holds the first pass's value, so leading text is kept here whenever the
        // first pass found a drawn stroke.
        for(int index = 0; index < count; index = last + 1) {
            TextElement element = source.getItem(index);
            if(hasInk || element.getKind() != 1) {
                if(element.getKind() == 0) {
                    InkStroke stroke = (InkStroke)element;
                    last = index;

                    // Here a group is a run of strokes sharing endTime, erasers included.
                    for(int next = index + 1; next < count; ++next) {
                        TextElement nextElement = source.getItem(next);
                        if(nextElement.getKind() == 1) {
                            break;
                        }

                        InkStroke nextStroke = (InkStroke)nextElement;
                        if(stroke.endTime != nextStroke.endTime) {
                            break;
                        }

                        last = next;
                    }

                    ArrayList order = new ArrayList();

                    for(; index <= last; ++index) {
                        InkStroke member = (InkStroke)source.getItem(index);
                        order.add(new Pair(Integer.valueOf(member.strokeId), Integer.valueOf(index)));
                    }

                    // Collections.sort is stable, so strokes with equal ids keep their element
                    // order.
                    Collections.sort(order, pairOrder);

                    for(int position = 0; position < order.size(); ++position) {
                        // Strokes whose id is -1 are left out of the items.
                        if(((Integer)((Pair)order.get(position)).first).intValue() != -1) {
                            InkStroke sorted = (InkStroke)source.getItem(((Integer)((Pair)order.get(position)).second).intValue());
                            Range range = new Range();
                            // The Range shares the stroke's coordinate array rather than copying
                            // it.
                            range.ranges = sorted.sampleTimes;
                            range.start = ((Integer)((Pair)order.get(position)).second).intValue();
                            items.add(range);
                        }
                    }

                    hasInk = true;
                    continue;
                }

                if(element.getKind() == 1) {
                    TextChar textChar = (TextChar)element;
                    Range range = new Range();
                    range.end = 1;
                    // Newline maps to UNKNOWN, space to PENDING and every other character to NONE.
                    if(textChar.getChar() == '\n') {
                        range.start = Range.UNKNOWN;
                    } else if(textChar.getChar() == ' ') {
                        range.start = Range.PENDING;
                    } else {
                        range.start = Range.NONE;
                    }

                    boolean isNewRun;
                    // A character extends the last item when that item has the same start value,
                    // so three spaces in a row give one PENDING item with end 3.
                    if(!items.isEmpty()) {
                        Range previous = (Range)items.get(items.size() - 1);
                        if(previous.start != range.start) {
                            isNewRun = true;
                        } else {
                            ++previous.end;
                            isNewRun = false;
                        }
                    } else {
                        isNewRun = true;
                    }

                    if(isNewRun) {
                        items.add(range);
                    }
                }
            }

            last = index;
        }

        Log.e("InkTextEdit", "Ink Search용 데이터 구성 시간:" + (System.currentTimeMillis() - startMillis));
        return items;
    }

    /**
     * Shifts x by the group's smallest x minus offset.x, and shifts y by offset.y. Example: x
     * values 50 and 70 with offset (10, 300) give shiftX 40, so x becomes 10 and 30, and a y of 5
     * becomes 305. bottom becomes the largest shifted y, or keeps its old value if that is larger.
     */
    private static Point adjustStrokeOffsets(ItemView source, int first, int last, Point offset, int bottom) {
        Point end = new Point();
        int minX = 2147483647;

        for(int index = first; index <= last; ++index) {
            InkStroke stroke = (InkStroke)source.getItem(index);
            int length = stroke.sampleTimes.length;

            for(int coord = 0; coord < length; coord += 2) {
                minX = Math.min(minX, stroke.sampleTimes[coord]);
            }
        }

        int shiftX = minX - offset.x;
        int shiftY = -offset.y;

        for(int index = first; index <= last; ++index) {
            InkStroke stroke = (InkStroke)source.getItem(index);
            int length = stroke.sampleTimes.length;

            for(int coord = 0; coord < length; coord += 2) {
                stroke.sampleTimes[coord] -= shiftX;
                stroke.sampleTimes[coord + 1] -= shiftY;
                bottom = Math.max(bottom, stroke.sampleTimes[coord + 1]);
            }
        }

        InkStroke firstStroke = (InkStroke)source.getItem(first);
        // The next x is offset.x plus the first stroke's toolType and penType values, not the
        // group's right edge.
        end.x = offset.x + firstStroke.toolType;
        end.x += firstStroke.penType;
        end.y = bottom;
        return end;
    }

    /**
     * Returns null when memoIds is null or empty, when the editor has no state, or when its
     * content yields no items. Otherwise it searches the listed memos of this notebook for the
     * editor's ink and returns the results sorted by range, whether or not any were found.
     */
    public static SearchResultList searchMemos(int notebookId, ArrayList memoIds, InkTextEdit edit) {
        InkStorage storage = getNotebookEngine(notebookId);
        searchEngine.setStorage(storage);
        if(memoIds != null && memoIds.size() > 0) {
            int count = memoIds.size();
            int[] ids = new int[count];

            for(int index = 0; index < count; ++index) {
                ids[index] = ((Integer)memoIds.get(index)).intValue();
            }

            EditState state = edit.getEditState();
            if(state == null) {
                return null;
            } else {
                ChunkGlyphSource source = new ChunkGlyphSource(new TextBuffer(state.items));
                edit.getContext();
                ArrayList items = extractInkItems(source);
                if(items == null) {
                    return null;
                } else {
                    Range[] ranges = new Range[items.size()];
                    items.toArray(ranges);
                    InkPointList query = toInkData(ranges);
                    // A null from the engine is logged and returned as is.
                    SearchResultList results = searchEngine.search(ids, query);
                    if(results == null) {
                        Log.d("InkTextEdit", "InkSearchUtils::search(): inkSearchResult is Null.");
                        return results;
                    } else {
                        if(results.size() == 0) {
                            Log.d("InkTextEdit", "InkSearchUtils::search(): inkSearchResult\'s size is 0.");
                        }

                        results.sortByRange();
                        return results;
                    }
                }
            }
        } else {
            Log.d("InkTextEdit", "InkSearchUtils::search(): ArrayList<Integer> memoIdListToSearch is Null or size is null.");
            return null;
        }
    }

    /**
     * Drops the searcher and cache; init has to run again before the calls that use them.
     */
    public static void clear() {
        searchEngine = null;
        engineCache = null;
    }

    /**
     * Indexes one memo from its saved bytes and rebuilds the notebook index; returns true only if
     * both steps return 0.
     */
    public static boolean addMemoInk(int memoId, byte[] data, int notebookId) {
        return addMemoInkInternal(memoId, data, notebookId, true);
    }

    /**
     * Same as addMemoInk but takes an editor state; a null state, no items or a non-zero status
     * gives false.
     */
    public static boolean addMemoInkRecord(int memoId, EditState state, int notebookId) {
        boolean added = false;
        if(state != null) {
            ArrayList items;
            if(state != null) {
                ChunkGlyphSource source = new ChunkGlyphSource(new TextBuffer(state.items));
                items = extractInkItems(source);
            } else {
                items = null;
            }

            if(items != null && items.size() > 0) {
                Range[] ranges = new Range[items.size()];
                if(ranges.length > 0) {
                    items.toArray(ranges);
                    if(addMemoData(memoId, ranges, notebookId) == 0) {
                        int result = getNotebookEngine(notebookId).buildIndex();
                        if(result == 0) {
                            added = true;
                        }
                    }
                }
            }
        }

        return added;
    }

    /**
     * Returns false for null or empty data or when no items result. With rebuildIndex false, the
     * result is false even when updateMemo succeeds; syncNotebookMemos, which passes false,
     * ignores the result and rebuilds once itself.
     */
    private static boolean addMemoInkInternal(int memoId, byte[] data, int notebookId, boolean rebuildIndex) {
        if(data != null && data.length > 0) {
            ArrayList items = parseInkBytes(data);
            if(items != null && items.size() > 0) {
                Range[] ranges = new Range[items.size()];
                if(ranges.length > 0) {
                    items.toArray(ranges);
                    if(addMemoData(memoId, ranges, notebookId) == 0 && rebuildIndex
                            && getNotebookEngine(notebookId).buildIndex() == 0) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Reconciles one notebook's index with the memo table. It selects live memos of type '0',
     * keeps those whose notebook cover title equals folderName, removes index entries for ids not
     * among them, indexes the missing ones from their saved files, and rebuilds once if anything
     * changed. It returns true in every case.
     */
    public static boolean syncNotebookMemos(MemoRecordStore store, String folderName) {
        ArrayList memos = new ArrayList();
        Cursor cursor = store.contentResolver.query(MemoRecordColumns.CONTENT_URI, new String[]{"_id", "KEY_NOTEBOOK_ID", "KEY_MEMO_TITLE"}, "(KEY_MEMO_TYPE='0') AND (KEY_IS_DELETED_MEMO='0' OR KEY_IS_DELETED_MEMO is null)", (String[])null, null);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                do {
                    MemoItem memo = new MemoItem();
                    memo.id = cursor.getInt(0);
                    memo.notebookId = cursor.getInt(1);
                    if(memo.notebookId >= 0) {
                        memo.folderName = store.newNotebookRecordStore.getCoverTitleById(memo.notebookId);
                    }

                    memo.title = cursor.getString(2);
                    // A null folderName matches nothing; with no matched memo the method returns
                    // without touching any index.
                    if(folderName != null && folderName.equals(store.newNotebookRecordStore.getCoverTitleById(memo.notebookId))) {
                        memos.add(memo);
                    }
                } while(cursor.moveToNext());
            }

            cursor.close();
        }

        if(memos.size() > 0) {
            int[] memoIds = new int[memos.size()];

            for(int index = 0; index < memos.size(); ++index) {
                memoIds[index] = ((MemoItem)memos.get(index)).id;
            }

            // All matched memos are indexed into the storage of the first memo's notebook.
            int notebookId = ((MemoItem)memos.get(0)).notebookId;
            InkStorage storage = getNotebookEngine(notebookId);
            // The ids already in the native index; null is treated as an empty index.
            int[] indexedIds = jniInterface.getMemoIdList(storage.handle);
            if(indexedIds == null) {
                indexedIds = new int[0];
            }

            ArrayList indexedMemoIds = new ArrayList();
            ArrayList missingPositions = new ArrayList();

            // Split the notebook's memos into those already indexed and those missing from the index
            for(int index = 0; index < memoIds.length; ++index) {
                boolean found = false;

                for(int indexed = 0; indexed < indexedIds.length; ++indexed) {
                    if(memoIds[index] == indexedIds[indexed]) {
                        found = true;
                        break;
                    }
                }

                if(found) {
                    indexedMemoIds.add(Integer.valueOf(memoIds[index]));
                } else {
                    missingPositions.add(Integer.valueOf(index));
                }
            }

            boolean changed = false;

            // Drop index entries whose memo no longer exists
            for(int indexed = 0; indexed < indexedIds.length; ++indexed) {
                boolean present = false;

                for(int index = 0; index < indexedMemoIds.size(); ++index) {
                    if(indexedIds[indexed] == ((Integer)indexedMemoIds.get(index)).intValue()) {
                        present = true;
                        break;
                    }
                }

                // Index entries whose id is not among the matched memo ids are deleted.
                if(!present) {
                    storage.deleteMemo(indexedIds[indexed]);
                    changed = true;
                }
            }

            for(int index = 0; index < missingPositions.size(); ++index) {
                MemoItem memo = (MemoItem)memos.get(((Integer)missingPositions.get(index)).intValue());
                // A memo whose record file cannot be read or has no data is left unindexed and
                // does not set changed.
                MemoContent content = FileUtils.readRecordFile(memo.getSavedFilePath());
                if(content != null && content.data != null) {
                    addMemoInkInternal(memo.id, content.data, notebookId, false);
                    changed = true;
                }
            }

            // A single rebuild covers all the deletes and adds above.
            if(changed) {
                storage.buildIndex();
            }

            return true;
        } else {
            return true;
        }
    }

    /**
     * Returns rows of {first element index, exclusive end element index, accuracy} for this memo's
     * hits, or null when the data yields no items or the memo has no hits. Hit positions count
     * stroke items only, so each is converted by walking the items and counting the text items
     * passed on the way, which are those with start below zero.
     */
    public static int[][] buildHighlightRanges(SearchResultList results, int memoId, byte[] data) {
        ArrayList items = parseInkBytes(data);
        if(items != null && items.size() > 0) {
            SearchResultList memoResults = results.filterById(memoId);
            ArrayList matches = new ArrayList();

            for(int index = 0; index < memoResults.size(); ++index) {
                SearchMatch2 hit = (SearchMatch2)memoResults.get(index);
                SearchMatch match = new SearchMatch();
                match.startIdx = hit.startIdx;
                // endIdx is inclusive here: a hit at 4 of length 3 ends at 6.
                match.endIdx = hit.startIdx + hit.length - 1;
                match.accuracy = hit.accuracy.toInteger();
                matches.add(match);
            }

            if(matches.size() != 0) {
                // Map the search indices, which skip text items, back to stroke indices
                int size = items.size();
                int matchIndex = 0;
                int matchCount = matches.size();
                int textCount = 0;

                for(int index = 0; index < size; ++index) {
                    if(((Range)items.get(index)).start < 0) {
                        ++textCount;
                    }

                    SearchMatch match = (SearchMatch)matches.get(matchIndex);
                    // Example: items with starts 0, text, 2, 3 and a hit at 1 of length 2 (endIdx
                    // 2). At index 2 one text item has been counted, so 2 == 1 + 1; the end is
                    // found at 3 == 2 + 1, and element indices 2 and 3 give the row {2, 4}.
                    if(index == match.startIdx + textCount) {
                        if(((Range)items.get(match.endIdx + textCount)).start < 0) {
                            Log.e("InkTextEdit", "restore Idx Error: memoDataForSearch.get(idxPair.endIdx + addedTextDataCnt).reOrderedIdx_or_textKind < 0");
                        }

                        int end;
                        if(match.startIdx != match.endIdx) {
                            end = index + 1;

                            // If the end is not reached before the list runs out, end is set to 0
                            // and the collecting loop below takes no step, leaving the row at
                            // Integer.MAX_VALUE and 1.
                            while(true) {
                                if(end >= size) {
                                    end = 0;
                                    break;
                                }

                                if(((Range)items.get(end)).start < 0) {
                                    ++textCount;
                                }

                                if(end == match.endIdx + textCount) {
                                    break;
                                }

                                ++end;
                            }
                        } else {
                            end = index;
                        }

                        int minIdx = 2147483647;
                        int maxIdx = 0;

                        // Only stroke items count toward the element range; text items inside the
                        // span are ignored.
                        for(; index <= end; ++index) {
                            Range range = (Range)items.get(index);
                            if(range.start >= 0) {
                                minIdx = Math.min(minIdx, range.start);
                                maxIdx = Math.max(maxIdx, range.start);
                            }
                        }

                        match.startIdx = minIdx;
                        match.endIdx = maxIdx + 1;
                        ++matchIndex;
                        if(matchIndex >= matchCount) {
                            break;
                        }

                        // Each match restarts the walk from the first item with a fresh text
                        // count, so matches need not be in item order.
                        index = -1;
                        textCount = 0;
                    }
                }
            } else {
                matches = null;
            }

            if(matches != null && matches.size() > 0) {
                int[][] ranges = new int[matches.size()][3];

                for(int index = 0; index < matches.size(); ++index) {
                    ranges[index][0] = ((SearchMatch)matches.get(index)).startIdx;
                    ranges[index][1] = ((SearchMatch)matches.get(index)).endIdx;
                    ranges[index][2] = ((SearchMatch)matches.get(index)).accuracy;
                }

                return ranges;
            }
        }

        return null;
    }
}
