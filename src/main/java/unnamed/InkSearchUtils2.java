/*
 * Turns ink and text edit content into ordered search data and query point lists for a native ink
 * search engine, and holds the one shared searcher and storage used for indexing and searching.
 * buildSearchData lays out ink groups on a virtual line, with normalizeStroke rewriting stroke
 * coordinates in place. It then emits one Range per stroke plus merged marker entries for text,
 * and buildPointList flattens those Ranges into the point list the engine takes. initSearcher must
 * run before openStorage and search, and updateMemo and buildIndex return -1 until openStorage has
 * set a storage. restoreIndices maps match positions back to element indices through the same
 * search data.
 */
package unnamed;

import android.graphics.Point;
import android.util.Log;
import android.util.Pair;

import com.cylazo.inksearch.jniInterface;
import com.cylazo.inktextedit.editview.InkTextEdit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class InkSearchUtils2 {

	/**
	 * Static state shared by every call; release only drops these references.
	 */
	public static InkSearcher searcher = null;
	public static InkStorage storage = null;

	/**
	 * Sorts (strokeId, element index) pairs by strokeId, ascending.
	 */
	private final static Comparator pairComparator = new PairOrderComparator();

	// Private methods

	private static InkPointList buildPointList(Range[] searchData) {
		// NONE and UNKNOWN starts give a break and PENDING a space. Any other start gives its
		// ranges read as (x, y) pairs, then a stroke end. A merged text entry with end above 1
		// still gives one mark. Example: ranges {10, 20, 30, 40} give (10, 20), (30, 40), (-1, 0).
		InkPointList pointList = new InkPointList();
		for (int i = 0; i < searchData.length; i++) {
			if (searchData[i].start == Range.NONE)
				pointList.addBreak();
			else if (searchData[i].start == Range.UNKNOWN)
				pointList.addBreak();
			else if (searchData[i].start == Range.PENDING)
				pointList.addSpace();
			else {
				final int[] sTimes = searchData[i].ranges;
				// An odd trailing value is ignored, because the loop runs length / 2 times.
				for (int j = 0; j < sTimes.length / 2; j++) {
					pointList.add(new Point(sTimes[j * 2], sTimes[j * 2 + 1]));
				}
				pointList.addStrokeEnd();
			}
		}
		return pointList;
	}

	// Interface methods

	public static void initSearcher() {
		// Replaces any earlier searcher and drops the storage, so openStorage has to be called
		// again afterwards.
		jniInterface.setLogLevel(LogLevel.LEVEL_DEBUG.toInteger());
		searcher = null;
		storage = null;
		searcher = new InkSearcher();
		searcher.setMode(SearchMode.NORMAL);
	}

	public static int openStorage(final String path)
	{
		storage = null;
		// A null or empty path leaves storage null and gives -1. Once a storage object is created
		// the result is 0, whatever setStorage returns.
		if (path != null && path.length() > 0)
			storage = new InkStorage(path);
		if (storage != null) {
			searcher.setMode(SearchMode.NORMAL);
			searcher.setStorage(storage);
			return 0;
		}
		return -1;
	}
	
	public static int updateMemo(final Range[] data)
	{
		// The memo is always written under id 0.
		final InkPointList para = buildPointList(data);		
		if (storage == null)
			return -1;
		return storage.updateMemo(0, para);
	}
	
	public static int buildIndex()
	{
		if (storage == null)
			return -1;
		return storage.buildIndex();
	}
	
	public static void release()
	{
		// Native handles are freed only by the finalizers of InkSearcher and InkStorage, once
		// these objects are collected.
		searcher = null;
		storage = null;
	}

	public static ArrayList parseInkBytes(final byte[] binaryData) {
		ChunkGlyphSource data = null;

		try {
			// If decoding throws, null is returned without building search data.
			EditState canvas = CanvasCodec.decodeCanvas(binaryData);
			data = new ChunkGlyphSource(new TextBuffer(canvas.items));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return buildSearchData(data);
	}

	private static ArrayList buildSearchData(ChunkGlyphSource data) {
		int glyphCount = data.size();
		// No glyphs gives null rather than an empty list, and search treats null as no result.
		if (glyphCount <= 0)
			return null;
		
		long startTime = System.currentTimeMillis();

		ArrayList searchDatas = new ArrayList();

		Point startLocation = new Point();
		// canEraser stays false until the first ink is seen, so text characters before any ink are
		// skipped. It is not reset before the second pass.
		boolean canEraser = false;
		startLocation.x = 0;
		startLocation.y = 0;

		// First pass: place the ink groups one after another, line by line.
		// Kind 0 is an ink stroke, kind 1 a text character.
		int maxStrokeHeigth = 0;
		for (int i = 0; i < glyphCount; i++) {
			TextElement glyph = data.elementAt(i);

			if (canEraser || glyph.getKind() != 1) {
				if (glyph.getKind() == 0) {
					InkStroke ink = (InkStroke) glyph;
					if (!ink.eraser) {
						// A group is the run of consecutive ink strokes sharing the first stroke's
						// startTime, ending at the first text character; eInk is its last index.
						int j = i;
						int eInk = i;
						for (j = i + 1; j < glyphCount; j++) {
							TextElement nextUnit = data.elementAt(j);
							if (nextUnit.getKind() == 1)
								break;
							else {
								InkStroke nextInk = (InkStroke) nextUnit;
								if (ink.startTime != nextInk.startTime) {
									break;
								} else {
									eInk = j;
								}
							}
						}
						// Moves the group so its leftmost x sits at startLocation.x and its y is
						// offset by startLocation.y. The returned x is the next start and the
						// returned y the tallest point so far.
						Point newStartLocation = normalizeStroke(data, i,
								eInk, startLocation, maxStrokeHeigth);
						startLocation.x = newStartLocation.x;
						maxStrokeHeigth = newStartLocation.y;

						canEraser = true;
						// Skips the rest of the group, since the loop increment then moves past
						// eInk.
						i = eInk;
					} else
						startLocation.x += ink.toolType; // adjust inter-character width
				} else if (glyph.getKind() == 1) {
					TextChar ch = (TextChar) glyph;
					Range data_meta = new Range();
					data_meta.end = 1;

					// A space moves the next group 100 to the right. Any other character, newline
					// included, starts a new row 100 below the tallest point placed so far.
					if (ch.getChar() == 0x20) { // adjust for a space character
						startLocation.x += 100;
					} else {
						startLocation.x = 0;
						startLocation.y = maxStrokeHeigth + 100;
					}
				}
			}

		}
		// Second pass: collect the strokes ordered by stroke id, and the text
		// characters as merged marker entries.
		for (int i = 0; i < glyphCount; i++) {
			TextElement glyph = data.elementAt(i);
			if (canEraser || glyph.getKind() != 1) {
				if (glyph.getKind() == 0) {
					InkStroke ink = (InkStroke) glyph;

					// Here groups are formed by equal endTime, not startTime, so they can differ
					// from the first pass.
					int j = 0;
					int eInk = i;
					for (j = i + 1; j < glyphCount; j++) {
						TextElement nextUnit = data.elementAt(j);
						if (nextUnit.getKind() == 1)
							break;
						else {
							InkStroke nextInk = (InkStroke) nextUnit;
							if (ink.endTime != nextInk.endTime) {
								break;
							} else 
								eInk = j;
						}
					}
					
					ArrayList pairs = new ArrayList();
					for (int k = i; k <= eInk; k++) {
						final InkStroke glyphInk = (InkStroke) data.elementAt(k);
						pairs.add(new Pair(Integer.valueOf(glyphInk.strokeId), Integer.valueOf(k)));
					}

					// Strokes of a group are emitted in strokeId order, and Collections.sort is
					// stable, so equal ids keep element order. Pairs with strokeId -1 are dropped.
					Collections.sort(pairs, pairComparator);

					for (int k = 0; k < pairs.size(); k++) {
						if (((Integer) ((Pair) pairs.get(k)).first).intValue() == -1)
							continue;
						final InkStroke glyphInk = (InkStroke) data.elementAt(((Integer) ((Pair) pairs.get(k)).second).intValue());
						Range ran = new Range();
						// The Range shares the stroke's sampleTimes array, already moved by the
						// first pass, and its start is the element index k that restoreIndices
						// maps back to.
						ran.ranges = glyphInk.sampleTimes;
						ran.start = ((Integer) ((Pair) pairs.get(k)).second).intValue();

						searchDatas.add(ran);
					}
					canEraser = true;
					i = eInk;
				}

				else if (glyph.getKind() == 1) {
					TextChar ch = (TextChar) glyph;
					Range snLn = new Range();
					snLn.end = 1;
					// Newline maps to UNKNOWN, space to PENDING and any other character to NONE.
					if (ch.getChar() == 0x0a)
						snLn.start = Range.UNKNOWN;
					else if (ch.getChar() == 0x20)
						snLn.start = Range.PENDING;
					else
						snLn.start = Range.NONE;

					boolean bNewSnLnData = true;
					if (!searchDatas.isEmpty()) {
						Range prevSnLn = (Range) searchDatas
								.get(searchDatas.size() - 1);
						// Consecutive characters of one kind merge into a single entry whose end
						// counts them, e.g. three letters in a row give one NONE entry with end 3.
						if (prevSnLn.start == snLn.start) {
							bNewSnLnData = false;
							prevSnLn.end++;
						}
					}
					if (bNewSnLnData) {
						searchDatas.add(snLn);
					}
				}
			}
		}
		
		long endTime = System.currentTimeMillis();		
		Log.e("InkTextEdit", "Ink Search용 데이터 구성 시간:" + (endTime - startTime));
		
		return searchDatas;
	}

	// Moves the strokes s..e so that they start at startLocation; returns the
	// next start x and the new maximum stroke height.
	private static Point normalizeStroke(ItemView dataList, int s, int e,
			Point startLocation, int maxStrokeHeigth) {
		Point datas = new Point();
		int pivotX = Integer.MAX_VALUE;
		for (int i = s; i <= e; i++) {
			InkStroke ink = (InkStroke) dataList.elementAt(i);
			int size = ink.sampleTimes.length;
			for (int j = 0; j < size; j += 2) {
				pivotX = Math.min(pivotX, ink.sampleTimes[j]);
			}
		}
		// pivotX is the shift that puts the group's smallest x on startLocation.x. Example:
		// smallest x 250 and startLocation (40, 300) give pivotX 210, so the point (250, 15)
		// becomes (40, 315).
		pivotX = pivotX - startLocation.x;
		int pivotY = 0 - startLocation.y;

		// Starting from the value passed in means the returned height never falls below it.
		int maxY = maxStrokeHeigth;
		for (int i = s; i <= e; i++) {
			InkStroke ink = (InkStroke) dataList.elementAt(i);
			int size = ink.sampleTimes.length;
			for (int j = 0; j < size; j += 2) {
				ink.sampleTimes[j] = ink.sampleTimes[j] - pivotX;
				ink.sampleTimes[j + 1] = ink.sampleTimes[j + 1] - pivotY;
				maxY = Math.max(maxY, ink.sampleTimes[j + 1]);
			}
		}

		InkStroke ink = (InkStroke) dataList.elementAt(s);
		// The next start x comes from the first stroke's toolType and penType, not from the width
		// of the moved points.
		datas.x = startLocation.x + ink.toolType + ink.penType;
		datas.y = maxY;
		return datas;
	}

	public static SearchResultList search(ArrayList<Integer> memoIdListToSearch, InkTextEdit texts)  {

		if (memoIdListToSearch == null || memoIdListToSearch.size() <= 0) {
			Log.d("InkTextEdit", "InkSearchUtils::search(): ArrayList<Integer> memoIdListToSearch is Null or size is null.");
			return null;
		}
		int[] inkSearchTargetIDArray = new int[memoIdListToSearch.size()];
		for (int i = 0; i < inkSearchTargetIDArray.length; i++) {
			inkSearchTargetIDArray[i] = memoIdListToSearch.get(i).intValue();
		}

		EditState info = texts.getEditState(true);
		ChunkGlyphSource data = new ChunkGlyphSource(new TextBuffer(info.items));

		texts.getContext();
		// The search data is rebuilt from the view's current items on each call.
		final ArrayList searchDatas = buildSearchData(data);
		if (searchDatas == null)
			return null;
		final Range[] searchData = new Range[searchDatas.size()];
		searchDatas.toArray(searchData);
		final InkPointList pointList = buildPointList(searchData);

		// Needs initSearcher to have run. A null or empty result is only logged and returned as it
		// is.
		final SearchResultList inkSearchResult = searcher.search(inkSearchTargetIDArray, pointList);

		if (inkSearchResult == null) {
			Log.d("InkTextEdit", "InkSearchUtils::search(): inkSearchResult is Null.");
		}
		else if (inkSearchResult.size() == 0) {
			Log.d("InkTextEdit", "InkSearchUtils::search(): inkSearchResult's size is 0.");			
		}
		
		return inkSearchResult;
	}

	// Maps the matched index ranges back to stroke indices, skipping the
	// text entries (negative start) of the search data.
	public static ArrayList restoreIndices(SearchResultList searchResults, ArrayList memoDataForSearch) {

		final ArrayList result = new ArrayList();
		for (int i = 0; i < searchResults.size(); i++) {
			SearchMatch2 matchInfo   = (SearchMatch2)searchResults.get(i);
			SearchHit    sDataInterval = new SearchHit();
			sDataInterval.startIdx = matchInfo.startIdx;
			// endIdx is inclusive at this point: startIdx 4 with length 3 gives 4..6.
			sDataInterval.endIdx   = matchInfo.startIdx + matchInfo.length - 1;
			sDataInterval.accuracy = matchInfo.accuracy.toInteger();
			result.add(sDataInterval);
		}
		// With no matches, or no ink to map them to, the result is null, not an empty list.
		if (result.size() == 0 || memoDataForSearch == null)
			return null;

		// addedTextDataCnt counts text entries (negative start) passed so far, so position p
		// stands for match index p minus that count.
		int addedTextDataCnt = 0;
		int itemIdx = 0;
		int p;
		
		int maxRoop = memoDataForSearch.size();
		int resultSize = result.size();
		
		for (p = 0; p < maxRoop;p++) {
			if (((Range)memoDataForSearch.get(p)).start < 0)
				addedTextDataCnt++;

			SearchHit idxPair = (SearchHit)result.get(itemIdx);

			if (p == idxPair.startIdx + addedTextDataCnt) {
				if (((Range)memoDataForSearch.get(idxPair.endIdx + addedTextDataCnt)).start < 0)
					Log.e("InkTextEdit", "restore Idx Error: memoDataForSearch.get(idxPair.endIdx + addedTextDataCnt).reOrderedIdx_or_textKind < 0");

				int j;
				// A match of several elements scans forward, still counting text entries, to the
				// position of its endIdx.
				if (idxPair.startIdx != idxPair.endIdx) {
					for (j = p + 1; ; j++) {
						if (j >= maxRoop) {
							j = 0;
							break;
						}
						if (((Range)memoDataForSearch.get(j)).start < 0)
							addedTextDataCnt++;

						if (j == idxPair.endIdx + addedTextDataCnt) {
							break;
						}
					}
				}					
				else 
					j = p;
				
				int s_i = Integer.MAX_VALUE;
				int e_i = 0;
								
				// The hit becomes the smallest and largest stroke start in positions p..j, and
				// endIdx is then made exclusive. Example: starts [5, text entry, 7, 8] with match
				// startIdx 1 and length 2: p reaches 2 after one text entry, j reaches 3, so the
				// hit becomes 7..9.
				for (int i = p;i <= j; i++) {
					Range st = ((Range)memoDataForSearch.get(i));
					if (st.start >= 0) {
						s_i = Math.min(s_i, st.start);
						e_i = Math.max(e_i, st.start);
					}
				}

				idxPair.startIdx = s_i;
				idxPair.endIdx   = e_i + 1;
				itemIdx++;
				
				if (itemIdx >= resultSize)
					return result;
				
				// The scan restarts at position 0 for the next hit, so hits need not be ordered. A
				// hit whose start position is never reached ends the loop and keeps its
				// match-index values.
				p = -1;
				addedTextDataCnt = 0;					
			}

		}
		return result;
	}
}
