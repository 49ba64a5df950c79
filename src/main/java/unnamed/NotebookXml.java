/*
 * Writes a notebook's metadata and memo list to an XML file and reads it back with a pull parser.
 * Saving emits a notebook element holding info, cover and memos, with one memo element per memo
 * and one img element per region in that memo's search result. Loading walks the tags in document
 * order and builds MemoItem and TextRegion objects as their tags appear. It hands the memo list to
 * the result when memos closes. Attribute names are matched ignoring case, and malformed numbers
 * throw NumberFormatException.
 */
package unnamed;

import android.graphics.Rect;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public final class NotebookXml {
	public static boolean saveNotebook(String xmlPath, NotebookInfo nbInfo)
			throws IOException {
		FileOutputStream fileOutput = null;
		boolean res = false;
		File notebookFile = new File(xmlPath);
		// An existing file is removed and recreated, so the output replaces it instead of
		// appending; a directory at the path makes opening the stream fail.
		if (notebookFile.exists() && notebookFile.isFile()) { 
			notebookFile.delete();
		}
		notebookFile.createNewFile();
		fileOutput = new FileOutputStream(notebookFile);
		XmlSerializer s = Xml.newSerializer();
		try {
			s.setOutput(fileOutput, "UTF-8");
			s.startDocument(null, true);
			s.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",
					true);
			// start tag: notebook
			s.startTag(null, "notebook");
			s.attribute(null, "xmlns",
					"http://www.vendor.example/note_plus");
			s.attribute(null, "version",
					"1.2");
			// start tag: info
			s.startTag(null, "info");
			s.attribute(null, "application",
					"Selvy Note 1.3");
			// created_time is written as a decimal long and parsed back with Long.parseLong.
			s.attribute(null, "created_time", String.valueOf(nbInfo.createdTime));
			s.endTag(null, "info");
			// end tag: info
			// start tag: cover
			s.startTag(null, "cover");
			s.attribute(null, "title", nbInfo.folderName);
			// The notebook's order value is stored in the image_type attribute, and loadNotebook
			// reads it back into order.
			s.attribute(null, "image_type", String.valueOf(nbInfo.order));
			// end tag: cover
			s.endTag(null, "cover");
			// start tag: memos
			ArrayList<MemoItem> memos = nbInfo.memos;
			int memoCnt = memos.size();
			s.startTag(null, "memos");
			s.attribute(null, "count", String.valueOf(memoCnt));
			for (int i = 0; i < memoCnt; i++) {
				MemoItem memo = memos.get(i);
				s.startTag(null, "memo");
				s.attribute(null, "order", String.valueOf(memo.index));
				// The type is written as the enum ordinal; loadNotebook maps 1 to SKETCH_MEMO and
				// every other number to INK_TEXT_MEMO.
				s.attribute(null, "type", String.valueOf(memo.memoType.ordinal()));
				s.attribute(null, "src", memo.title);
				// Each memo needs a non-null searchResult with a results list, since every region
				// in it becomes an img child.
				ArrayList<TextRegion> imgs = memo.searchResult.results;
				int imgCnt = imgs.size();
				for (int j = 0; j < imgCnt; j++) {
					TextRegion img = imgs.get(j);
					s.startTag(null, "img");
					Rect bound = img.bounds;
					// Position is left, top, width and height, so bounds from 10,20 to 110,70 are
					// written as "10 20 100 50".
					s.attribute(null, "position", bound.left + " " + bound.top + " " +
							bound.width() + " " + bound.height());
					s.attribute(null, "src", img.text);
					s.endTag(null, "img");
				}
				// end tag: memo
				s.endTag(null, "memo");
			}
			// end tag: memos
			s.endTag(null, "memos");
			// end tag: notebook
			s.endTag(null, "notebook");
			s.endDocument();
			s.flush();
			// res is set only after the whole document is flushed, so the method either returns
			// true or throws, and the finally block closes the stream in both cases.
			res = true;
		} finally {
			fileOutput.close();
		}
		return res;
	}
	
	public static NotebookInfo loadNotebook(String xmlPath) throws IOException, XmlPullParserException {
		NotebookInfo nbInfo = new NotebookInfo();
		XmlPullParserFactory parserFactory;
		parserFactory = XmlPullParserFactory.newInstance();
		parserFactory.setNamespaceAware(true);
		XmlPullParser parser = parserFactory.newPullParser();
		InputStream inputStream = new FileInputStream(xmlPath);
		try {
			// A null encoding lets the parser detect it from the document.
			parser.setInput(inputStream, null);
			int eventType = parser.getEventType();
			ArrayList<MemoItem> memos = new ArrayList<MemoItem>();
			// Regions attach to the list of the most recent memo, so an img before any memo goes
			// into this first list, which no memo holds.
			ArrayList<TextRegion> textRegions = new ArrayList<TextRegion>();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String startTagName = parser.getName();
					if (startTagName.equalsIgnoreCase("notebook")) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							parser.getAttributeName(i);
						}
					} else if (startTagName.equalsIgnoreCase("info")) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							String attrName = parser.getAttributeName(i);
							if (attrName == null) continue;
							if (attrName.equalsIgnoreCase("application")) {
								// The info element's application attribute, not a title attribute,
								// becomes nbInfo.title.
								nbInfo.title = parser.getAttributeValue(i);
							} else if (attrName.equalsIgnoreCase("created_time")){
								nbInfo.createdTime = Long.parseLong(parser.getAttributeValue(i));
							}
						}
					} else if (startTagName.equalsIgnoreCase("cover")) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							String attrName = parser.getAttributeName(i);
							if (attrName == null) continue;
							if (attrName.equalsIgnoreCase("title")) {
								
								nbInfo.folderName = parser.getAttributeValue(i);
							} else if (attrName.equalsIgnoreCase("image_type")) {
								nbInfo.order = Integer.parseInt(parser.getAttributeValue(i));
							}
						}
					} else if (startTagName.equalsIgnoreCase("memos")) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							parser.getAttributeName(i);
						}
					} else if (startTagName.equalsIgnoreCase("memo")) {
						// Each memo tag gets a fresh search result and region list, so the img
						// tags that follow land on this memo.
						MemoItem memo = new MemoItem();
						memo.searchResult = new SearchResultHolder();
						textRegions = new ArrayList<TextRegion>();
						memo.searchResult.results = textRegions;
						memos.add(memo);
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							String attrName = parser.getAttributeName(i);
							if (attrName == null) continue;
							if (attrName.equalsIgnoreCase("order")) {
								memo.index = Integer.parseInt(parser.getAttributeValue(i));
							} else if (attrName.equalsIgnoreCase("type")) {
								MemoType memoType;
								switch (Integer.parseInt(parser.getAttributeValue(i))) {
								case 0:
									memoType = MemoType.INK_TEXT_MEMO;
									break;
								case 1:
									memoType = MemoType.SKETCH_MEMO;
									break;
								default:
									memoType = MemoType.INK_TEXT_MEMO;
									break;
								}
								memo.memoType = memoType;
							} else if (attrName.equalsIgnoreCase("src")) {
								memo.title = parser.getAttributeValue(i);
							}
						}
					} else if (startTagName.equalsIgnoreCase("img")) {
						TextRegion img = new TextRegion();
						textRegions.add(img);
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							String attrName = parser.getAttributeName(i);
							if (attrName == null) continue;
							if (attrName.equalsIgnoreCase("position")) {
								String attrValue = parser.getAttributeValue(i);
								String[] rectFields = attrValue.split(" ");
								// The Rect is rebuilt from the four fields: "10 20 100 50" gives
								// left 10, top 20, right 110 and bottom 70. Fewer than four fields
								// throw ArrayIndexOutOfBoundsException.
								img.bounds = new Rect(Integer.parseInt(rectFields[0]),
										Integer.parseInt(rectFields[1]),
										Integer.parseInt(rectFields[0]) + Integer.parseInt(rectFields[2]),
										Integer.parseInt(rectFields[1]) + Integer.parseInt(rectFields[3]));
							} else if (attrName.equalsIgnoreCase("src")) {
								img.text = parser.getAttributeValue(i);
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					String endTagName = parser.getName();
					if (endTagName.equalsIgnoreCase("memos")) {
						// Memos reach the result only when memos closes; the list is copied and
						// then cleared, so a file without a memos element leaves nbInfo.memos
						// untouched.
						nbInfo.memos = new ArrayList<MemoItem>(memos);
						memos.clear();
					} else if (!endTagName.equalsIgnoreCase("memo")) {
						endTagName.equalsIgnoreCase("img");
					}
					break;
				default:
					break;
				}
				// The loop stops once next() reports END_DOCUMENT, and the finally block closes
				// the input stream even when parsing throws.
				eventType = parser.next();
			}
		} finally {
			inputStream.close();
		}
		return nbInfo;
	}
}
