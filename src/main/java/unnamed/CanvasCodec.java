/*
 * Reads and writes a binary canvas document that holds ink strokes, text characters, page settings
 * and text spans, using big-endian ByteBuffer fields. Encoding first sizes the buffer with
 * computeDataSize and then fills it with writeCanvasBytes in the "inkeditdata ver 1.0.0" layout of
 * tagged records. embedThumbnail can append a PNG and record its offset, and decodeThumbnail reads
 * that PNG back. decodeCanvas reads the 1.0.0 records straight into one ordered item list; older
 * formats arrive as tagged sections whose strokes and text are merged through an order table.
 * Other helpers render an EditState to a ruled bitmap and load PNG data or plain text files.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.ParcelableSpan;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Every method shown here is static, and decodeCanvas writes the static LOADED_VERSION, so all
 * decodes share that one value.
 */
public final class CanvasCodec {
   
    /**
     * decodeCanvas compares the header string exactly against these names, and the match picks the
     * field widths used for page settings, strokes and text.
     */
    private static String MEMO_FORMAT_V1 = "inkmemo ver 1.0";
    private static String EDITDATA_FORMAT_V09 = "inkeditdata ver 0.9";
    private static String EDITDATA_FORMAT_V091 = "inkeditdata ver 0.9.1";
    private static String EDITDATA_FORMAT_V100 = "inkeditdata ver 1.0.0";

    private static int LEGACY_FLAG_1 = 1;
    private static int LEGACY_FLAG_2 = 2;
    private static int LEGACY_FLAG_3 = 3;
    
    /**
     * The colour of the ruled lines that renderCanvasExact draws behind the text when the
     * paragraph is visible.
     */
    public static final int GRID_LINE_COLOR = Color.rgb(210, 218, 218);
    
    private static int COLOR_RED = 0xFFFF0000;
    
    /**
     * decodeCanvas accepts either this value or 0x01000000 as the leading int, but
     * isSameCanvasLayout and decodeThumbnail accept only 0x01000000.
     */
    private static int MAGIC_LEGACY = 0xFFFF0001;
    /**
     * OR-ing with 0xFFFF0000 gives section tags 0xFFFF0002 and up. In the older layouts each
     * section starts with one such big-endian int, and decodeCanvas chooses its parsing on that
     * value.
     */
    private static int SECTION_PAGE_BEGIN = (COLOR_RED | 2);
    private static int SECTION_RESERVED_A = (COLOR_RED | 3);
    private static int SECTION_TEXT_DATA = (COLOR_RED | 4);
    private static int SECTION_TABLE_ORDER = (COLOR_RED | 5);
    private static int SECTION_PAGE_SETTINGS = (COLOR_RED | 6);
    private static int SECTION_STROKE_DATA = (COLOR_RED | 7);

    /**
     * writeCanvasBytes always writes this name, and its length() is used as the byte count. That
     * count matches the written bytes because every character of the name is ASCII. embedThumbnail
     * and computeDataSize depend on this same length.
     */
    private static final String CURRENT_FORMAT = EDITDATA_FORMAT_V100;

    /**
     * In the 1.0.0 body a single tag byte precedes each block: 1 for page settings, 4 for the span
     * table, 2 for a stroke group and 3 for a text run. The decoder's item loop ends on any byte
     * other than 2 or 3, and that includes the zero bytes of an over-sized buffer.
     */
    private static byte RECORD_HEADER = 1;
    private static byte RECORD_STROKE = 2;
    private static byte RECORD_TEXT = 3;
    private static byte RECORD_SPANS = 4;
    private static byte RECORD_END = 5;
    /**
     * This tag marks a span table inside the older section layout and is read by
     * readAttachmentTable just as the 1.0.0 span block is.
     */
    private static int SECTION_ATTACHMENTS = (COLOR_RED | 8);
    private static int SECTION_RESERVED_B = (COLOR_RED | 9);
    
    private static int SCRATCH_A = 0;
    private static int SCRATCH_B = 0;
    private static int SCRATCH_C;
    /**
     * This holds the int that follows the format name in the most recent 1.0.0 decode. That slot
     * is -1 as written by writeCanvasBytes, or the PNG offset once embedThumbnail has run; -1
     * stays here until the first such decode.
     */
    private static int LOADED_VERSION = -1;
    private static ArrayList PENDING_ITEMS = new ArrayList();
    
    float scrollOffset = 0.0f;
    float pageHeight = 1280.0f;
    
    /**
     * A null array throws NullPointerException, and a leading int that is neither magic value
     * yields null. Truncated fields throw BufferUnderflowException, either from ByteBuffer or from
     * checkLength. On success the EditState carries the ordered items, the paragraph settings and
     * the span pool.
     */
    public static EditState decodeCanvas(byte[] data) {
        if (data == null) {
            throw new NullPointerException("Canvas data must not null");
        }
        
        EditState result = new EditState();
        ArrayList displayList = new ArrayList();
        ArrayList strokeList = new ArrayList();
        ArrayList textList = new ArrayList();
        CharStyle paraProperties = new CharStyle();
        SpanStore spannableArray = new SpanStore();
        // The low-memory check only logs the runtime figures, and the allocation below goes ahead
        // anyway.
        if (Runtime.getRuntime().freeMemory() < data.length + (1024 * 1024)) {
            Log.e("alloca", "  dataSize:" + data.length 
                    + ", total:" + ((Runtime.getRuntime().totalMemory()) / (1024 * 1024)) + "MB"
                    + ", max:" + (Runtime.getRuntime().maxMemory() / (1024 * 1024)) + "MB"
                    + ", free:" + ((Runtime.getRuntime().freeMemory()) / (1024 * 1024)) + "MB"
                    + ", alloca:" + ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024)) + "MB");
        }
        // The buffer keeps ByteBuffer's default big-endian order, which is the order
        // writeCanvasBytes uses.
        ByteBuffer byteBuff = ByteBuffer.allocate(data.length);
        int[] tableOrder = null;
        byteBuff.put(data);
        byteBuff.rewind();
        int magicNumber = byteBuff.getInt();
        if ((MAGIC_LEGACY == magicNumber) || (0x01000000 == magicNumber)) {
            byte currentRecord = 0;
            int formatSize = byteBuff.getInt();
            // The declared name length is validated before the array is allocated, so a corrupt
            // length fails fast and does not allocate a huge array.
            checkLength(byteBuff, formatSize, 1);
            byte[] formatBytes = new byte[formatSize];
            byteBuff.get(formatBytes, 0, formatSize);
            // new String uses the platform default charset, which is enough for the ASCII format
            // names compared below.
            String formatString = new String(formatBytes);
            if (formatString.equals(EDITDATA_FORMAT_V100)) {
                // This int is -1 as written by writeCanvasBytes, or the thumbnail offset after
                // embedThumbnail. Its value is not used to choose any layout.
                LOADED_VERSION = byteBuff.getInt();
                // The record-header tag byte is consumed without a check. readPageSettings then
                // reads the 1.0.0 fields (float, float, byte, int) and no annotation.
                currentRecord = byteBuff.get();
                readPageSettings(paraProperties, byteBuff, formatString);
                // This byte is consumed whether or not it is RECORD_SPANS, so data with no span
                // block must still hold some byte here.
                currentRecord = byteBuff.get();
                if (RECORD_SPANS == currentRecord) {
                    formatString = EDITDATA_FORMAT_V100;
                    readAttachmentTable(spannableArray, byteBuff);
                }
                currentRecord = byteBuff.get();
                while ((RECORD_STROKE == currentRecord) || (RECORD_TEXT == currentRecord)) {
                    if (RECORD_STROKE == currentRecord) {
                        // A group header after its tag is 8 + 4 + 2 + 1 + 4 + 1 + 1 = 21 bytes.
                        // Every stroke in the group shares these values.
                        long timestamp = byteBuff.getLong();
                        int strokeWidth = byteBuff.getInt();
                        short strokeType = byteBuff.getShort();
                        byte strokeColor = byteBuff.get();
                        // writeCanvasBytes wrote alpha and then style as two shorts, so alpha sits
                        // in the high half. For example, 0x0005FFFE gives alpha 5 and style -2.
                        int packedInts = byteBuff.getInt();
                        short strokeEndpoint1 = (short)(packedInts >> 16);
                        short strokeEndpoint2 = (short)(packedInts & 0xFFFF);
                        boolean strokeAlignment = (1 == byteBuff.get());
                        // The stroke count is one signed byte widened to short. Values 0 to 127
                        // run the loop that many times, and a negative value runs it not at all.
                        short displayTimeValue = byteBuff.get();
                        for (short strokeIndex = 0; strokeIndex < displayTimeValue; strokeIndex++) {
                            InkStroke currentStroke = new InkStroke();
                            currentStroke.startTime = timestamp;
                            // The group's int is stored in color; the writer takes that int from
                            // getWidth().
                            currentStroke.color = strokeWidth;
                            currentStroke.thickness = strokeType;
                            currentStroke.penType = strokeColor;
                            currentStroke.alpha = strokeEndpoint1;
                            currentStroke.style = strokeEndpoint2;
                            currentStroke.closed = strokeAlignment;
                            // toolType is derived rather than stored. For example, alpha 10 and
                            // style 25 give 15.
                            currentStroke.toolType = (short)(currentStroke.style - currentStroke.alpha);
                            currentStroke.flags = byteBuff.get();
                            // The id occupies 8 bytes on disk, but only its low 16 bits are kept.
                            currentStroke.strokeId = (short) byteBuff.getLong();
                            short pointsPerStroke = byteBuff.getShort();
                            // Each point is one 4-byte int, so the check requires count * 4 bytes
                            // to remain.
                            checkLength(byteBuff, pointsPerStroke, 4);
                            int[] ptBuffer = new int[pointsPerStroke * 2];
                            for (int pointIndex = 0; pointIndex < pointsPerStroke; pointIndex++) {
                                packedInts = byteBuff.getInt();
                                // The arithmetic shift keeps the sign of the high half, and the
                                // short cast sign-extends the low half. For example, 0xFFFF0010
                                // gives -1 and 16.
                                ptBuffer[pointIndex * 2] = (packedInts >> 16);
                                ptBuffer[(pointIndex * 2) + 1] = (short)(packedInts & 0xFFFF);
                            }
                            currentStroke.sampleTimes = ptBuffer;
                            // A stroke with a single point whose first value equals alpha is
                            // marked as an eraser, and only non-eraser strokes get a glyph path
                            // built.
                            if ((pointsPerStroke == 1) && (currentStroke.sampleTimes[0] == currentStroke.alpha)) {
                                currentStroke.eraser = true;
                            } else {
                                currentStroke.eraser = false;
                            }
                            if (!currentStroke.eraser) {
                                currentStroke.path = SpannableUtils.createGlyphPath(currentStroke, currentStroke.alpha);
                            }
                            // Each stroke decoded here gets createdAt -1 and smooth false,
                            // whatever was saved.
                            currentStroke.createdAt = -1L;
                            currentStroke.smooth = false;
                            displayList.add(currentStroke);
                        }
                    } else if (RECORD_TEXT == currentRecord) {
                        // A text run is an int count followed by that many 2-byte chars. index
                        // stays 0 because the position in displayList already fixes the order.
                        int segmentSize = byteBuff.getInt();
                        for (int charIndex = 0; charIndex < segmentSize; charIndex++) {
                            TextChar currentChar = new TextChar((char)byteBuff.getChar());
                            currentChar.index = 0;
                            displayList.add(currentChar);
                        }
                    }
                    // The loop stops at the end of data so that no further tag byte is read past
                    // the limit.
                    if (byteBuff.position() >= byteBuff.limit()) break;
                    currentRecord = byteBuff.get();
                }
            } else {
                // In the older layouts the first body int is a section tag, and it is held in this
                // local despite its name.
                int pageHeight = byteBuff.getInt();
                if (SECTION_PAGE_BEGIN == pageHeight) {
                    // The loop runs while at least 4 bytes remain for a tag. An unrecognised tag
                    // consumes only its own 4 bytes, so scanning moves on one int at a time.
                    while (byteBuff.position() < byteBuff.capacity() - 3) {
                        pageHeight = byteBuff.getInt();
                        if (SECTION_RESERVED_A == pageHeight) {
                            // The memo and 0.9 formats hold one stroke per section. Any stroke
                            // section in the older formats turns wrapEnabled off.
                            if (formatString.equals(EDITDATA_FORMAT_V09) || formatString.equals(MEMO_FORMAT_V1)) {
                                result.wrapEnabled = false;
                                InkStroke currentStroke = new InkStroke();
                                currentStroke.startTime = byteBuff.getLong();
                                if (formatString.equals(EDITDATA_FORMAT_V09)) {
                                    currentStroke.strokeId = (short) byteBuff.getLong();
                                }
                                currentStroke.color = byteBuff.getInt();
                                short pointsPerStroke;
                                if (formatString.equals(MEMO_FORMAT_V1)) {
                                    // Memo fields are floats or ints cast to short, so fractions
                                    // truncate toward zero; for example, 12.7 becomes 12.
                                    currentStroke.thickness = (short)byteBuff.getFloat();
                                    currentStroke.penType = (short)byteBuff.getInt();
                                    currentStroke.alpha = (short)byteBuff.getFloat();
                                    currentStroke.style = (short)byteBuff.getFloat();
                                    currentStroke.toolType = (short)(currentStroke.style - currentStroke.alpha);
                                    currentStroke.flags = (short)byteBuff.getInt();
                                    // The timestamp double is read only to move past its 8 bytes.
                                    double timestamp = byteBuff.getDouble();
                                    pointsPerStroke = (short)byteBuff.getInt();
                                    // A memo point is two floats, so each point needs 8 bytes and
                                    // each coordinate is truncated to int.
                                    checkLength(byteBuff, pointsPerStroke, 8);
                                    int[] ptBuffer = new int[pointsPerStroke * 2];
                                    for (int pointIndex = 0; pointIndex < pointsPerStroke; pointIndex++) {
                                        ptBuffer[pointIndex * 2] = (int)byteBuff.getFloat();
                                        ptBuffer[(pointIndex * 2) + 1] = (int)byteBuff.getFloat();
                                    }
                                    currentStroke.sampleTimes = ptBuffer;
                                } else {
                                    currentStroke.thickness = byteBuff.getShort();
                                    currentStroke.penType = byteBuff.getShort();
                                    currentStroke.alpha = byteBuff.getShort();
                                    currentStroke.style = byteBuff.getShort();
                                    currentStroke.toolType = (short)(currentStroke.style - currentStroke.alpha);
                                    currentStroke.flags = byteBuff.getShort();
                                    pointsPerStroke = byteBuff.getShort();
                                    checkLength(byteBuff, pointsPerStroke, 4);
                                    int[] ptBuffer = new int[pointsPerStroke * 2];
                                    for (int pointIndex = 0; pointIndex < pointsPerStroke; pointIndex++) {
                                        // A 0.9 point is two separate shorts, which gives the same
                                        // 4 bytes per point as the packed int of later formats.
                                        ptBuffer[pointIndex * 2] = byteBuff.getShort();
                                        ptBuffer[(pointIndex * 2) + 1] = byteBuff.getShort();
                                    }
                                    currentStroke.sampleTimes = ptBuffer;
                                }
                                if ((pointsPerStroke == 1) && (currentStroke.sampleTimes[0] == currentStroke.alpha)) {
                                    currentStroke.eraser = true;
                                } else {
                                    currentStroke.eraser = false;
                                }
                                if (!currentStroke.eraser) {
                                    currentStroke.path = SpannableUtils.createGlyphPath(currentStroke, currentStroke.alpha);
                                }
                                currentStroke.createdAt = -1L;
                                currentStroke.smooth = false;
                                strokeList.add(currentStroke);
                            } else if (formatString.equals(EDITDATA_FORMAT_V091)) {
                                result.wrapEnabled = false;
                                int totalStrokes = byteBuff.getInt();
                                while (totalStrokes > 0) {
                                    long timestamp = byteBuff.getLong();
                                    int strokeWidth = byteBuff.getInt();
                                    short strokeType = byteBuff.getShort();
                                    byte strokeColor = byteBuff.get();
                                    int packedInts = byteBuff.getInt();
                                    short strokeEndpoint1 = (short)(packedInts >> 16);
                                    short strokeEndpoint2 = (short)(packedInts & 0xFFFF);
                                    boolean strokeAlignment = (1 == byteBuff.get());
                                    short displayTimeValue = byteBuff.get();
                                    for (short strokeIndex = 0; strokeIndex < displayTimeValue; strokeIndex++) {
                                        InkStroke currentStroke = new InkStroke();
                                        currentStroke.startTime = timestamp;
                                        currentStroke.color = strokeWidth;
                                        currentStroke.thickness = strokeType;
                                        currentStroke.penType = strokeColor;
                                        currentStroke.alpha = strokeEndpoint1;
                                        currentStroke.style = strokeEndpoint2;
                                        currentStroke.closed = strokeAlignment;
                                        currentStroke.toolType = (short)(currentStroke.style - currentStroke.alpha);
                                        currentStroke.flags = byteBuff.get();
                                        currentStroke.strokeId = (short) byteBuff.getLong();
                                        short pointsPerStroke = byteBuff.getShort();
                                        checkLength(byteBuff, pointsPerStroke, 4);
                                        int[] ptBuffer = new int[pointsPerStroke * 2];
                                        for (int pointIndex = 0; pointIndex < pointsPerStroke; pointIndex++) {
                                            packedInts = byteBuff.getInt();
                                            ptBuffer[pointIndex * 2] = (packedInts >> 16);
                                            ptBuffer[(pointIndex * 2) + 1] = (short)(packedInts & 0xFFFF);
                                        }
                                        currentStroke.sampleTimes = ptBuffer;
                                        if ((pointsPerStroke == 1) && (currentStroke.sampleTimes[0] == currentStroke.alpha)) {
                                            currentStroke.eraser = true;
                                        } else {
                                            currentStroke.eraser = false;
                                        }
                                        if (!currentStroke.eraser) {
                                            currentStroke.path = SpannableUtils.createGlyphPath(currentStroke, currentStroke.alpha);
                                        }
                                        currentStroke.createdAt = -1L;
                                        currentStroke.smooth = false;
                                        strokeList.add(currentStroke);
                                        totalStrokes--;
                                    }
                                }
                                // A trailing double closes the 0.9.1 stroke section and is
                                // consumed only to stay aligned.
                                double timeInfo = byteBuff.getDouble();
                            }
                        } else if (SECTION_TEXT_DATA == pageHeight) {
                            double timeInfo = 0;
                            // A memo text section holds a byte string with its int position, and
                            // it becomes one TextChar. The float and double fields are skipped.
                            if (formatString.equals(MEMO_FORMAT_V1)) {
                                int charPosition = byteBuff.getInt();
                                float pageWidth = byteBuff.getFloat();
                                timeInfo = byteBuff.getDouble();
                                int charsPerPage = byteBuff.getInt();
                                checkLength(byteBuff, charsPerPage, 1);
                                byte[] charBytes = new byte[charsPerPage];
                                byteBuff.get(charBytes, 0, charsPerPage);
                                TextChar currentChar = new TextChar(new String(charBytes));
                                currentChar.index = charPosition;
                                textList.add(currentChar);
                            } else {
                                // Other formats store an int index and a 2-byte char per
                                // character, then a trailing double.
                                int charCount = byteBuff.getInt();
                                for (int charIndex = 0; charIndex < charCount; charIndex++) {
                                    int indexOfChar = byteBuff.getInt();
                                    TextChar currentChar = new TextChar((char)byteBuff.getChar());
                                    currentChar.index = indexOfChar;
                                    textList.add(currentChar);
                                }
                                timeInfo = byteBuff.getDouble();
                            }
                        } else if (SECTION_TABLE_ORDER == pageHeight) {
                            // The order table has one byte per item: 0 takes the next stroke and
                            // any other value takes the next text entry. The memo format adds one
                            // int per entry, which is skipped.
                            int orderListSize = byteBuff.getInt();
                            checkLength(byteBuff, orderListSize, 1);
                            tableOrder = new int[orderListSize];
                            for (int orderIndex = 0; orderIndex < orderListSize; orderIndex++) {
                                tableOrder[orderIndex] = byteBuff.get();
                                if (formatString.equals(MEMO_FORMAT_V1) != false) {
                                    int arrayPosition = byteBuff.getInt();
                                }
                            }
                            double timeInfo = byteBuff.getDouble();
                        } else if (SECTION_PAGE_SETTINGS == pageHeight) {
                            readPageSettings(paraProperties, byteBuff, formatString);
                        } else if (SECTION_ATTACHMENTS == pageHeight) {
                            readAttachmentTable(spannableArray, byteBuff);
                        }
                    }
                } else if (SECTION_PAGE_SETTINGS == pageHeight) {
                    result.wrapEnabled = false;
                    readPageSettings(paraProperties, byteBuff, formatString);
                    byteBuff.clear();
                    result.items = displayList;
                    result.paragraph = paraProperties;
                    return result;
                }
            }
            // Strokes and text from the older formats are interleaved by the order table. For
            // example, [0, 1, 0] gives stroke 0, text 0, stroke 1. The table must be present, and
            // its counts must not exceed the list sizes.
            if (formatString.equals(EDITDATA_FORMAT_V100) == false) {
                int textIndex = 0;
                int strokeIndex = 0;
                for (int i = 0; i < tableOrder.length; i++) {
                    if (tableOrder[i] == 0) {
                        // displayList is empty on this path, so inserting at i appends in table
                        // order.
                        displayList.add(i, (TextElement) strokeList.get(strokeIndex));
                        strokeIndex++;
                    } else {
                        displayList.add(i, (TextElement) textList.get(textIndex));
                        textIndex++;
                    }
                }
            }
            result.items = displayList;
            result.paragraph = paraProperties;
            // The span pool is filled only by span blocks or SECTION_ATTACHMENTS sections;
            // otherwise it stays empty.
            result.pool = spannableArray;
            byteBuff.clear();
        } else {
            byteBuff.clear();
            // An unrecognised magic value returns null rather than throwing.
            result = null;
        }
        return result;
    }
    
    /**
     * The product is computed in long so that a large count cannot wrap. For example, 0x40000000 *
     * 4 is 4294967296, whereas int arithmetic would give 0 and pass. Negative counts are rejected,
     * and the throw happens before the caller allocates.
     */
    private static void checkLength(ByteBuffer buffer, int count, int elementSize) {
        if ((count < 0) || ((long) count * elementSize > buffer.remaining())) {
            throw new BufferUnderflowException();
        }
    }
    
    /**
     * Each entry is an int type, a payload consumed by SpannableUtils.readSpan, then start, end
     * and flags ints. Those three ints are read even when readSpan returns null, which keeps the
     * buffer aligned; null spans are then dropped. The four arrays of attachmentList must be
     * non-null.
     */
    private static void readAttachmentTable(SpanStore attachmentList, ByteBuffer byteBuffer) {
        int attachmentCount = byteBuffer.getInt();
        for (int m = 0; m < attachmentCount; m++) {
            int spanType = byteBuffer.getInt();
            Object spanObj = SpannableUtils.readSpan(spanType, byteBuffer);
            int objStart = byteBuffer.getInt();
            int objEnd = byteBuffer.getInt();
            int objFlags = byteBuffer.getInt();
            if (spanObj != null) {
                // Growth starts when count + 1 reaches the array length, so at least one slot
                // stays free after each append. All four parallel arrays are resized together and
                // copied up to count.
                if ((attachmentList.count + 1) >= attachmentList.values.length) {
                    int newLength = ArrayUtils.growSize(attachmentList.count + 1);
                    Object[] newValues = new Object[newLength];
        			int[] newStarts = new int[newLength];
        			int[] newEnds = new int[newLength];
        			int[] newFlags = new int[newLength];
                    System.arraycopy(attachmentList.values, 0, newValues, 0, attachmentList.count);
                    System.arraycopy(attachmentList.starts, 0, newStarts, 0, attachmentList.count);
                    System.arraycopy(attachmentList.ends, 0, newEnds, 0, attachmentList.count);
                    System.arraycopy(attachmentList.lengths, 0, newFlags, 0, attachmentList.count);
                    attachmentList.values = newValues;
        			attachmentList.starts = newStarts;
        			attachmentList.ends = newEnds;
        			attachmentList.lengths = newFlags;
                }
                attachmentList.values[attachmentList.count] = spanObj;
                attachmentList.starts[attachmentList.count] = objStart;
                attachmentList.ends[attachmentList.count] = objEnd;
                // The lengths array stores each span's flags int, at the same index as its value,
                // start and end.
                attachmentList.lengths[attachmentList.count] = objFlags;
                attachmentList.count++;
            }
        }
    }
    
    /**
     * The result is true only if both arrays start with 0x01000000, have the same format name and
     * the same total length, and their first stroke groups match on alpha, style and stroke count.
     * The body is parsed with the 1.0.0 layout whatever the name says. Short data throws
     * BufferUnderflowException.
     */
    public static boolean isSameCanvasLayout(byte[] currentState, byte[] newData) {
        boolean dataChanged = false;
        if ((currentState != null) && (newData != null)) {
            ByteBuffer oldBuffer = ByteBuffer.allocate(currentState.length);
            ByteBuffer newBuffer = ByteBuffer.allocate(newData.length);
            oldBuffer.put(currentState);
            oldBuffer.rewind();
            newBuffer.put(newData);
            newBuffer.rewind();
            int oldMagic = oldBuffer.getInt();
            int newMagic = newBuffer.getInt();
            if (0x01000000 == oldMagic) {
                int totalStrokeSize = oldBuffer.getInt();
                checkLength(oldBuffer, totalStrokeSize, 1);
                byte[] oldDataElements = new byte[totalStrokeSize];
                oldBuffer.get(oldDataElements, 0, totalStrokeSize);
                String oldFormatString = new String(oldDataElements);
                if (0x01000000 == newMagic) {
                    int newFormatSize = newBuffer.getInt();
                    checkLength(newBuffer, newFormatSize, 1);
                    byte[] newDataElements = new byte[newFormatSize];
                    newBuffer.get(newDataElements, 0, newFormatSize);
                    if (oldFormatString.equals(new String(newDataElements)) != false) {
                        // These reads mirror decodeCanvas's 1.0.0 header (int, tag, float, float,
                        // byte, int, span tag, span table), and the values are discarded so that
                        // both buffers reach their first body record.
                        int oldVersion = oldBuffer.getInt();
                        byte oldRecord = oldBuffer.get();
                        float oldFontSize = oldBuffer.getFloat();
                        float oldLineSpacing = oldBuffer.getFloat();
                        byte oldIsVisible = oldBuffer.get();
                        int oldAlignment = oldBuffer.getInt();
                        oldRecord = oldBuffer.get();
                        int oldSpanCount = oldBuffer.getInt();
                        for (int s = 0; s < oldSpanCount; s++) {
                            int oldSpanType = oldBuffer.getInt();
                            SpannableUtils.readSpan(oldSpanType, oldBuffer);
                            int oldSpanStart = oldBuffer.getInt();
                            int oldSpanEnd = oldBuffer.getInt();
                            int oldSpanFlags = oldBuffer.getInt();
                        }
                        int newVersion = newBuffer.getInt();
                        byte newRecord = newBuffer.get();
                        float newFontSize = newBuffer.getFloat();
                        float newLineSpacing = newBuffer.getFloat();
                        byte newIsVisible = newBuffer.get();
                        int newAlignment = newBuffer.getInt();
                        newRecord = newBuffer.get();
                        int newSpanCount = newBuffer.getInt();
                        for (int s = 0; s < newSpanCount; s++) {
                            int newSpanType = newBuffer.getInt();
                            SpannableUtils.readSpan(newSpanType, newBuffer);
                            int newSpanStart = newBuffer.getInt();
                            int newSpanEnd = newBuffer.getInt();
                            int newSpanFlags = newBuffer.getInt();
                        }
                        // If the first body record is not a stroke group, that side keeps a
                        // default InkStroke and a count of 0.
                        byte tempRecord = oldBuffer.get();
                        byte tempByte = newBuffer.get();
                        InkStroke oldStroke = new InkStroke();
                        InkStroke newStroke = new InkStroke();
                        byte oldPointCount = 0;
                        byte newPointCount = 0;
                        if (RECORD_STROKE == tempRecord) {
                            oldStroke.startTime = oldBuffer.getLong();
                            oldStroke.color = oldBuffer.getInt();
                            oldStroke.thickness = oldBuffer.getShort();
                            oldStroke.penType = oldBuffer.get();
                            oldStroke.alpha = oldBuffer.getShort();
                            oldStroke.style = oldBuffer.getShort();
                            oldStroke.closed = (1 == oldBuffer.get());
                            // This byte is the group's stroke count, not a number of points.
                            oldPointCount = oldBuffer.get();
                        }
                        if (RECORD_STROKE == tempByte) {
                            newStroke.startTime = newBuffer.getLong();
                            newStroke.color = newBuffer.getInt();
                            newStroke.thickness = newBuffer.getShort();
                            newStroke.penType = newBuffer.get();
                            newStroke.alpha = newBuffer.getShort();
                            newStroke.style = newBuffer.getShort();
                            newStroke.closed = (1 == newBuffer.get());
                            newPointCount = newBuffer.get();
                        }
                        int oldSize = currentState.length;
                        int newSize = newData.length;
                        oldBuffer.clear();
                        newBuffer.clear();
                        // Two documents with no leading stroke group and equal byte lengths
                        // compare equal here, because both sides keep their default fields.
                        if ((oldSize == newSize)
                            && ((oldStroke.alpha == newStroke.alpha) && (oldStroke.style == newStroke.style)) 
                            && (oldPointCount == newPointCount)) {
                            dataChanged = true;
                        }
                    }
                } else {
                    newBuffer.clear();
                }
            } else {
                oldBuffer.clear();
            }
        }
        return dataChanged;
    }
    
    /**
     * Field widths by format: memo has float, float, int visible, a skipped int and an int flag;
     * 0.9 has float, float, short visible, short alignment, a skipped short and a short flag;
     * 0.9.1 has float, float, byte, int and a byte flag; 1.0.0 has float, float, byte, int and no
     * flag. Any other name reads only the two floats.
     */
    private static void readPageSettings(CharStyle paraObject, ByteBuffer byteBuffer, String canvasVersion) {
        paraObject.fontSize = byteBuffer.getFloat();
        paraObject.lineSpacing = byteBuffer.getFloat();
        if (canvasVersion.equals(MEMO_FORMAT_V1)) {
            paraObject.visible = (1 == byteBuffer.getInt());
        } else if (canvasVersion.equals(EDITDATA_FORMAT_V09)) {
            paraObject.visible = (1 == byteBuffer.getShort());
        } else if (canvasVersion.equals(EDITDATA_FORMAT_V091) || canvasVersion.equals(EDITDATA_FORMAT_V100)) {
            paraObject.visible = (1 == byteBuffer.get());
        }
        if (canvasVersion.equals(EDITDATA_FORMAT_V09)) {
            paraObject.alignment = byteBuffer.getShort();
        } else if (canvasVersion.equals(EDITDATA_FORMAT_V091) || canvasVersion.equals(EDITDATA_FORMAT_V100)) {
            paraObject.alignment = byteBuffer.getInt();
        }
        // older formats store a value here that is skipped
        if (canvasVersion.equals(MEMO_FORMAT_V1)) {
            byteBuffer.getInt();
        } else if (canvasVersion.equals(EDITDATA_FORMAT_V09)) {
            byteBuffer.getShort();
        }
        // A flag of -1 means no annotation, which is the case for 1.0.0 and unmatched names. Flags
        // 0 and 1 carry an int, and any other value carries a length-prefixed bitmap.
        int bitmapTypeFlag = -1;
        if (canvasVersion.equals(MEMO_FORMAT_V1)) {
            bitmapTypeFlag = byteBuffer.getInt();
        } else if (canvasVersion.equals(EDITDATA_FORMAT_V09)) {
            bitmapTypeFlag = byteBuffer.getShort();
        } else if (canvasVersion.equals(EDITDATA_FORMAT_V091)) {
            bitmapTypeFlag = byteBuffer.get();
        }
        if (bitmapTypeFlag != -1) {
            if (bitmapTypeFlag == 0) {
                int pixels = byteBuffer.getInt();
                paraObject.span = new OffsetAnnotation(pixels);
            } else if (bitmapTypeFlag == 1) {
                int adjustment = byteBuffer.getInt();
                paraObject.span = new IndexAnnotation(adjustment);
            } else {
                // The length is a signed byte, so a bitmap is at most 127 bytes and negative
                // lengths are rejected. Undecodable bytes give a null Bitmap, which is still
                // wrapped.
                byte bitmapBytesLength = byteBuffer.get();
                checkLength(byteBuffer, bitmapBytesLength, 1);
                byte[] bitmapData = new byte[bitmapBytesLength];
                byteBuffer.get(bitmapData, 0, bitmapBytesLength);
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
                paraObject.span = new BitmapAnnotation(decodedBitmap);
            }
        }
    }
    
    /**
     * The byte count here must be at least what writeCanvasBytes writes. Any surplus stays as
     * trailing zeros, which the decoder reads as a closing tag.
     */
    private static int computeDataSize(EditState editData) {
        int versionLength = CURRENT_FORMAT.length();
        int itemCount = editData.items.size();
        int dataSize = versionLength;
        // The 8 bytes are the magic int and the format-name length int.
        dataSize += 8;
        dataSize += 0;
        // The 4 bytes are the int slot after the name that holds -1 or the thumbnail offset.
        dataSize += 4;
        // The 14 bytes are the header tag (1), two floats (8), the visible byte (1) and the
        // alignment int (4).
        dataSize += 14;
        long previousStrokeCode = -1;
        for (int r = 0; r < itemCount; r++) {
            if (((TextElement) editData.items.get(r)).getKind() == 0) {
                if (((InkStroke)editData.items.get(r)).startTime != previousStrokeCode) {
                    previousStrokeCode = ((InkStroke)editData.items.get(r)).startTime;
                    // A new 22-byte group header (tag plus 21 bytes) is counted whenever startTime
                    // changes, matching how writeCanvasBytes opens groups.
                    dataSize += 22;
                }
                // Each stroke needs flags (1) + id (8) + count (2) = 11 bytes, plus 4 bytes per
                // point; sampleTimes holds two ints per point, hence length * 2.
                dataSize += 11 + ((InkStroke)editData.items.get(r)).sampleTimes.length * 2;
            } else if (((TextElement) editData.items.get(r)).getKind() == 1) {
                // Each char reserves 7 bytes, the cost of a one-char run (tag 1 + count 4 + char
                // 2). A run of 3 chars writes 11 bytes against 21 reserved.
                dataSize += 7;
                // Resetting here mirrors the writer, so a stroke after text always opens a new
                // group even when its startTime is the same.
                previousStrokeCode = -1;
            }
        }
        EditableSequence spannableBuffer = null;
        if (editData.buffer != null) {
            if (editData.buffer instanceof EditableSequence) {
                spannableBuffer = (EditableSequence)editData.buffer;
                // The 1 byte is the RECORD_SPANS tag, and the 4 below are the span count.
                dataSize += 1;
                Object[] sequenceSpans = spannableBuffer.getSpans(0, editData.buffer.length(), Object.class);
                dataSize += 4;
                for (int q = 0; q < sequenceSpans.length; q++) {
                    Object currSpan = sequenceSpans[q];
                    if (currSpan instanceof CharacterStyle) {
                        currSpan = ((CharacterStyle)currSpan).getUnderlying();
                    }
                    if (currSpan instanceof ParcelableSpan) {
                        ParcelableSpan parcelSpan = (ParcelableSpan)currSpan;
                        // Each span needs its type int, its payload as SpannableUtils measures it,
                        // and 12 bytes for start, end and flags. A span that is both Parcelable
                        // and an ImageSpan is counted twice, as the writer writes it twice.
                        dataSize += 4;
                        dataSize += SpannableUtils.spanDataSize(parcelSpan);
                        dataSize += 12;
                    }
                    if (currSpan instanceof ImageSpan) {
                        dataSize += 4;
                        dataSize += SpannableUtils.imageSpanSize((ImageSpan)currSpan);
                        dataSize += 12;
                    }
                }
            }
        }
        // An empty item list still writes one empty text run: a tag plus an int 0.
        if (itemCount == 0) {
            dataSize += 5;
        }
        // These 5 bytes are always added. They cover the spans tag and zero count written when
        // buffer is not an EditableSequence, and otherwise they remain as spare zeros.
        dataSize += 5;
        return dataSize;
    }
    
    /**
     * This lets a caller learn the size in advance and pass it to encodeCanvasWithSize.
     */
    public static int getEncodedSize(EditState editState) {
        return computeDataSize(editState);
    }
    
    /**
     * Null input returns null; null items or paragraph throw. The returned array is exactly
     * computeDataSize bytes long, unused tail included.
     */
    public static byte[] encodeCanvas(EditState editData) {
        byte[] resultData = null;
        if (editData == null) {
            return null;
        }
        int dataSize = computeDataSize(editData);
        if (Runtime.getRuntime().freeMemory() < dataSize + (512 * 1024)) {
            Log.e("alloca", "  dataSize:" + dataSize 
                    + ", total:" + ((Runtime.getRuntime().totalMemory()) / (1024 * 1024)) + "MB"
                    + ", max:" + (Runtime.getRuntime().maxMemory() / (1024 * 1024)) + "MB"
                    + ", free:" + ((Runtime.getRuntime().freeMemory()) / (1024 * 1024)) + "MB"
                    + ", alloca:" + ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024)) + "MB");
        }
        resultData = writeCanvasBytes(dataSize, editData);
        return resultData;
    }
    
    /**
     * The caller supplies the buffer size. Zero or negative returns null, and a size too small for
     * the content throws BufferOverflowException from ByteBuffer.
     */
    public static byte[] encodeCanvasWithSize(EditState editData, int dataSize) {
        byte[] encodedData = null;
        if ((editData == null) || (dataSize <= 0)) {
            return null;
        }
        if (Runtime.getRuntime().freeMemory() < dataSize + (512 * 1024)) {
            Log.e("alloca", "  dataSize:" + dataSize 
                    + ", total:" + ((Runtime.getRuntime().totalMemory()) / (1024 * 1024)) + "MB"
                    + ", max:" + (Runtime.getRuntime().maxMemory() / (1024 * 1024)) + "MB"
                    + ", free:" + ((Runtime.getRuntime().freeMemory()) / (1024 * 1024)) + "MB"
                    + ", alloca:" + ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024)) + "MB");
        }
        encodedData = writeCanvasBytes(dataSize, editData);
        return encodedData;
    }
    
    /**
     * With the 21-character CURRENT_FORMAT, the 29 bytes of magic, length and name are copied,
     * then the int at 29..32 is replaced and bytes from 33 on follow. The new int is
     * inputBytes.length, the offset where the appended PNG starts, because the prefix keeps its
     * length. The input must begin with a CURRENT_FORMAT header.
     */
    public static byte[] embedThumbnail(byte[] inputBytes, Bitmap compressedImage) {
         int versionLength = CURRENT_FORMAT.length();
         int headerOffset = versionLength + 8;
         headerOffset += 4;
         // The full-quality PNG is appended directly after the copied document bytes.
         byte[] encodedImage = encodePngFull(compressedImage);
         ByteBuffer resultBuffer = ByteBuffer.allocate(inputBytes.length + encodedImage.length);
         resultBuffer.put(inputBytes, 0, versionLength + 8);
         resultBuffer.putInt(inputBytes.length);
         resultBuffer.put(inputBytes, headerOffset, inputBytes.length - headerOffset);
         resultBuffer.put(encodedImage);
         byte[] finalResult = resultBuffer.array();
         return finalResult;
    }
    
    /**
     * This reads the first 4 bytes as a big-endian int, for comparison with getMagicNumber. Arrays
     * shorter than 4 bytes make ByteBuffer.wrap throw IndexOutOfBoundsException.
     */
    public static int readMagicNumber(byte[] dataBuffer) {
        ByteBuffer allocBuffer = ByteBuffer.allocate(4);
        ByteBuffer wrappedBuffer = ByteBuffer.wrap(dataBuffer, 0, 4);
        int magicValue = wrappedBuffer.getInt();
        return magicValue;
    }
    
    /**
     * This is the leading int that writeCanvasBytes writes and that isSameCanvasLayout and
     * decodeThumbnail require.
     */
    public static int getMagicNumber() {
        return 0x01000000;
    }
    
    /**
     * items and paragraph must be non-null, and bufferSize must cover everything written. Any
     * bytes not written stay zero in the returned array.
     */
    private static byte[] writeCanvasBytes(int bufferSize, EditState editData) {
        int itemCount = 0;
        itemCount = editData.items.size();
        ByteBuffer tempBuffer = ByteBuffer.allocate(bufferSize);
        tempBuffer.putInt(0x01000000);
        tempBuffer.putInt(CURRENT_FORMAT.length());
        tempBuffer.put(CURRENT_FORMAT.getBytes());
        int currentPage = -1;
        // -1 fills the slot that embedThumbnail later overwrites with the PNG offset. Until then
        // decodeThumbnail finds no thumbnail here.
        tempBuffer.putInt(currentPage);
        tempBuffer.put(RECORD_HEADER);
        tempBuffer.putFloat(editData.paragraph.fontSize);
        tempBuffer.putFloat(editData.paragraph.lineSpacing);
        tempBuffer.put((byte)(editData.paragraph.visible ? 1 : 0));
        tempBuffer.putInt(editData.paragraph.alignment);
        tempBuffer.put(RECORD_SPANS);
        // Spans are counted in a first pass because the count must precede the entries.
        // CharacterStyle wrappers are unwrapped with getUnderlying before the type tests, and both
        // passes make the same tests.
        if ((editData.buffer != null) && (editData.buffer instanceof EditableSequence)) {
            EditableSequence spannableBuffer = (EditableSequence)editData.buffer;
            int totalSpanCount = 0;
            Object[] sequenceSpans = spannableBuffer.getSpans(0, editData.buffer.length(), Object.class);
            for (int q = 0; q < sequenceSpans.length; q++) {
                Object currSpan = sequenceSpans[q];
                if (currSpan instanceof CharacterStyle) {
                    currSpan = ((CharacterStyle)currSpan).getUnderlying();
                }
                if (currSpan instanceof ParcelableSpan) {
                    totalSpanCount++;
                }
                if (currSpan instanceof ImageSpan) {
                    totalSpanCount++;
                }
            }
            tempBuffer.putInt(totalSpanCount);
            for (int q = 0; q < sequenceSpans.length; q++) {
                Object currSpan = sequenceSpans[q];
                if (currSpan instanceof CharacterStyle) {
                    currSpan = ((CharacterStyle)currSpan).getUnderlying();
                }
                if (currSpan instanceof ParcelableSpan) {
                    ParcelableSpan parcelSpan = (ParcelableSpan)currSpan;
                    int spanTypeId = parcelSpan.getSpanTypeId();
                    tempBuffer.putInt(spanTypeId);
                    SpannableUtils.writeSpan(tempBuffer, parcelSpan);
                    tempBuffer.putInt(spannableBuffer.getSpanStart(parcelSpan));
                    tempBuffer.putInt(spannableBuffer.getSpanEnd(parcelSpan));
                    tempBuffer.putInt(spannableBuffer.getSpanFlags(parcelSpan));
                }
                if (currSpan instanceof ImageSpan) {
                    // ImageSpan entries use type id 1001, and on reading that id is passed to
                    // SpannableUtils.readSpan like any other type.
                    tempBuffer.putInt(1001);
                    SpannableUtils.writeImageSpan(tempBuffer, (ImageSpan)currSpan);
                    tempBuffer.putInt(spannableBuffer.getSpanStart(currSpan));
                    tempBuffer.putInt(spannableBuffer.getSpanEnd(currSpan));
                    tempBuffer.putInt(spannableBuffer.getSpanFlags(currSpan));
                }
            }
        } else {
            tempBuffer.putInt(0);
        }
        int strokeRecordLimit = 0;
        int pointRecordLimit = 0;
        // -1 means no group is open. A group is a run of consecutive strokes sharing one
        // startTime.
        long currentStrokeCode = -1;
        short pointByteStart = 0;
        if (itemCount != 0) {
            int r = 0;
            while (r < itemCount) {
                if (((TextElement) editData.items.get(r)).getKind() == 0) {
                    if (((InkStroke) editData.items.get(r)).startTime != currentStrokeCode) {
                        tempBuffer.put(RECORD_STROKE);
                        tempBuffer.putLong(((InkStroke) editData.items.get(r)).startTime);
                        // The int written here is getWidth() of the element, which decodeCanvas
                        // stores into color.
                        tempBuffer.putInt(((TextElement) editData.items.get(r)).getWidth());
                        tempBuffer.putShort((short) ((InkStroke) editData.items.get(r)).thickness);
                        tempBuffer.put((byte)((InkStroke) editData.items.get(r)).penType);
                        tempBuffer.putShort(((InkStroke) editData.items.get(r)).alpha);
                        tempBuffer.putShort(((InkStroke) editData.items.get(r)).style);
                        tempBuffer.put((byte)(((InkStroke) editData.items.get(r)).closed ? 1 : 0));
                        currentStrokeCode = ((InkStroke) editData.items.get(r)).startTime;
                        // The position of the count byte is remembered and a 0 placeholder is
                        // written. It is patched later with an absolute put, which does not move
                        // the position.
                        pointRecordLimit = tempBuffer.position();
                        // placeholder for the stroke count, patched once the group ends
                        tempBuffer.put((byte)0);
                        pointByteStart = 0;
                    }
                    tempBuffer.put((byte)((InkStroke) editData.items.get(r)).flags);
                    // The short id is widened to 8 bytes, and decodeCanvas keeps only its low 16
                    // bits.
                    tempBuffer.putLong(((InkStroke) editData.items.get(r)).strokeId);
                    // sampleTimes holds x,y pairs, so an odd trailing element is dropped by the
                    // division. Each value is cast to short, so values outside -32768..32767 wrap.
                    short pointCount = (short)(((InkStroke) editData.items.get(r)).sampleTimes.length / 2);
                    tempBuffer.putShort(pointCount);
                    for (short q = 0; q < pointCount; q++) {
                        tempBuffer.putShort((short)((InkStroke) editData.items.get(r)).sampleTimes[q * 2]);
                        tempBuffer.putShort((short)((InkStroke) editData.items.get(r)).sampleTimes[(q * 2) + 1]);
                    }
                    pointByteStart++;
                    // The group stays open only when the next item exists, is not text, and has
                    // the same startTime. Otherwise the count is patched and the group closes. For
                    // example, startTimes 7, 7, 9 give a group of 2 followed by a group of 1.
                    if ((r + 1 < itemCount)
                        && (((TextElement) editData.items.get(r + 1)).getKind() != 1)
                        && (((InkStroke) editData.items.get(r + 1)).startTime == currentStrokeCode)) {
                    } else {
                        tempBuffer.put(pointRecordLimit, (byte)pointByteStart);
                        currentStrokeCode = -1;
                    }
                    r++;
                    continue;
                }
                // The inner loop takes the whole run of consecutive chars and advances r itself.
                // Afterwards the int placeholder is patched with the run length.
                if (((TextElement) editData.items.get(r)).getKind() == 1) {
                    tempBuffer.put(RECORD_TEXT);
                    strokeRecordLimit = tempBuffer.position();
                    tempBuffer.putInt(0);
                    short cv = 0;
                    while ((r < itemCount) && (((TextElement) editData.items.get(r)).getKind() == 1)) {
                        tempBuffer.putChar(((TextElement) editData.items.get(r)).getChar());
                        r++;
                        cv++;
                    }
                    tempBuffer.putInt(strokeRecordLimit, cv);
                    pointRecordLimit = 0;
                }
            }
        } else {
            // With no items, one empty text run is written, matching the extra 5 bytes reserved in
            // computeDataSize.
            tempBuffer.put(RECORD_TEXT);
            tempBuffer.putInt(0);
        }
        // array() returns the whole backing array, so its length is bufferSize rather than the
        // number of bytes written.
        byte[] resultBytes = tempBuffer.array();
        return resultBytes;
    }
    
    /**
     * PNG is lossless and ignores the quality argument to compress, so 0 here does not lower image
     * quality.
     */
    public static byte[] encodePng(Bitmap bitmapData) {
        byte[] pngData = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmapData.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
        pngData = outputStream.toByteArray();
        return pngData;
    }
    
    /**
     * The first decode only reads the bounds; the second uses a power-of-two sample size. With a
     * 2000 px longest side and target 500, the ratio 0.25 gives log 2, so the factor is 4 and the
     * result is 500. With 1200 px, the value 1.26 rounds to 1, so the factor is 2 and the result
     * is 600, above the target.
     */
    public static Bitmap decodeScaledBitmap(byte[] pngData, int targetSize) {
        int downsampleFactor = 1;
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(pngData, 0, pngData.length, decodeOptions);
        if ((decodeOptions.outHeight > targetSize) || (decodeOptions.outWidth > targetSize)) {
            double logRatio = Math.log(targetSize / (double)Math.max(decodeOptions.outHeight, decodeOptions.outWidth)) / Math.log(0.5);
            downsampleFactor = (int)Math.pow(2, (int)Math.round(logRatio));
        }
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inSampleSize = downsampleFactor;
        Bitmap decodedImage = BitmapFactory.decodeByteArray(pngData, 0, pngData.length, decodeOptions);
        return decodedImage;
    }
    
    public static Bitmap renderCanvas(Context appContext, int canvasWidth, int canvasHeight, EditState editData) {
    	return renderCanvasExact(appContext, canvasWidth, canvasHeight, editData, false);
    }
    
    /**
     * exactRender keeps canvasHeight as given; otherwise the bitmap grows to fit all text lines.
     * The margins are 21 px at left and right, 13 px at top and 23 px at bottom.
     */
    public static Bitmap renderCanvasExact(Context appContext, int canvasWidth, int canvasHeight, EditState editData, boolean exactRender) {
        ArrayList displayElements = editData.items;
        float padBottom = editData.paragraph.lineSpacing;
        boolean paddingActive = editData.paragraph.isVisible();
        ChunkGlyphSource measuredText = new ChunkGlyphSource();
        measuredText.replace(0, 0, new TextBuffer(displayElements));
        TextPaint glyphsPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        glyphsPaint.setTextAlign(Paint.Align.LEFT);
        // With no strokes or chars the size starts at 45. It is then lowered below using the
        // measured glyph; otherwise it is fontSize scaled by the display's scaledDensity.
        if ((editData.countInkStrokes() + editData.countTextChars()) == 0) {
            glyphsPaint.setTextSize(45.0f);
        } else {
            glyphsPaint.setTextSize(editData.paragraph.fontSize * appContext.getResources().getDisplayMetrics().scaledDensity);
        }
        // The height of one sample glyph, taken from its bounds, sets the vertical metrics below.
        String testString = "를";
        Rect boundsBox = new Rect();
        glyphsPaint.getTextBounds(testString, 0, 1, boundsBox);
        float glyphHeight = boundsBox.height();
        // topOffset adds two fractions of the glyph height, converted by DensityUtil.toPixels, to
        // the glyph height itself. An empty canvas then subtracts topOffset - glyphHeight + 2 from
        // 45 as its text size.
        float topOffset = DensityUtil.toPixels(0.2571f * glyphHeight) + glyphHeight + DensityUtil.toPixels(0.1714f * glyphHeight);
        if ((editData.countInkStrokes() + editData.countTextChars()) == 0) {
            float linesTopSize = topOffset - glyphHeight + 2.0f;
            float newTextSize = 45.0f - linesTopSize;
            glyphsPaint.setTextSize(newTextSize);
        }
        Paint lineDecorPaint = new Paint();
        lineDecorPaint.setAntiAlias(true);
        lineDecorPaint.setDither(true);
        lineDecorPaint.setColor(0xFFFF0000);
        lineDecorPaint.setStyle(Paint.Style.STROKE);
        lineDecorPaint.setStrokeJoin(Paint.Join.ROUND);
        lineDecorPaint.setStrokeCap(Paint.Cap.ROUND);
        lineDecorPaint.setStrokeWidth(12.0f);
        Paint gridPaint = new Paint();
        gridPaint.setColor(GRID_LINE_COLOR);
        gridPaint.setStrokeWidth(1.0f);
        gridPaint.setAntiAlias(true);
        // For a 720 px canvas, clipping stops at 699 and the text layout is 678 px wide, leaving
        // 21 px on each side.
        float activeWidth = canvasWidth - 21.0f;
        int effectiveWidth = (int)(activeWidth - 21.0f);
        AlignmentType lineAlignment = AlignmentType.ALIGN_NORMAL;
        AlignmentType paragraphAlignment = AlignmentType.ALIGN_NORMAL;
        LayoutStyle layoutSize = LayoutStyles.DEFAULT;
        TextLayout renderedPage = new TextLayout(measuredText, measuredText, glyphsPaint, lineDecorPaint, effectiveWidth, paragraphAlignment, 1.0f, 0.0f, false, null, effectiveWidth);
        // The text height is the top of the line past the last one, plus the 13 and 23 px margins.
        // When it reaches canvasHeight and exactRender is false, the canvas takes that height.
        int totalTextHeight = renderedPage.getLineTop(renderedPage.getLineCount()) + 13 + 23;
        if (!exactRender && (totalTextHeight >= canvasHeight)) {
            canvasHeight = totalTextHeight;
        }
        Bitmap finalBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
        Canvas renderCanvas = new Canvas(finalBitmap);
        renderCanvas.drawColor(0xFFFFFFFF);
        // The grid spacing is the bottom of the first text line. For example, a 1280 px canvas
        // with 60 px lines gives (1280 - 36) / 60 = 20 lines, drawn from y = 73.
        float gridIntervalSize = renderedPage.getLineBottom(0);
        int numGridLines = (int) ((canvasHeight - 13 - 23) / gridIntervalSize);
        // The clip drops the right margin, so neither text nor grid lines pass x = canvasWidth -
        // 21.
        renderCanvas.clipRect(0.0f, 0.0f, activeWidth, canvasHeight);
        if (paddingActive) {
            for (int gridLine = 1; gridLine <= numGridLines; gridLine++) {
                renderCanvas.drawLine(21.0f, gridLine * gridIntervalSize + 13.0f, activeWidth, 13.0f + gridLine * gridIntervalSize, gridPaint);
            }
        }
        // The translation puts the layout origin at the top-left margin, so the text and the grid
        // share the 13 px offset.
        renderCanvas.translate(21.0f, 13.0f);
        renderedPage.draw(renderCanvas);
        return finalBitmap;
    }
    
    /**
     * Only a lowercase extension that maps to exactly "text/plain" counts. An unknown extension
     * has no MIME type and returns false.
     */
    public static boolean isPlainTextFile(String filePath) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        MimeTypeMap mimeMap = MimeTypeMap.getSingleton();
        String mimeType = mimeMap.getMimeTypeFromExtension(extension.toLowerCase());
        if (mimeType == null) {
            return false;
        }
        return mimeType.equals("text/plain");
    }
    
    /**
     * A missing file gives an empty TextBuffer rather than null or an exception.
     */
    public static TextBuffer loadTextFile(String filePath) {
        TextBuffer fileContents = null;
        File inputFile = new File(filePath);
        fileContents = new TextBuffer();
        if (inputFile.exists()) {
        	String textContent = readTextFile(filePath);
            fileContents = new TextBuffer(textContent);
        }
        return fileContents;
    }
    
    /**
     * Lines are read in the platform default charset, and each one, the last included, gets a
     * "\n". So CRLF endings become "\n" and a final newline is always present. On an I/O error the
     * trace is printed and whatever was read so far is returned.
     */
    private static String readTextFile(String filePath) {
        StringBuffer textBuffer = new StringBuffer();
        File inputFile = new File(filePath);
        try {
            BufferedReader textReader = new BufferedReader(
                new InputStreamReader(new FileInputStream(inputFile))
            );
            String lineContent = null;
            while ((lineContent = textReader.readLine()) != null) {
                textBuffer.append(lineContent);
                textBuffer.append("\n");
            }
            textReader.close();
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        } catch (FileNotFoundException fee) {
            fee.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return textBuffer.toString();
    }
    
    /**
     * After the magic and the skipped format name, the next int is the PNG offset set by
     * embedThumbnail, and the bytes from there to the end are decoded. Unthumbnailed data holds -1
     * there; position(-1) throws, the catch handles it and null is returned. An offset equal to
     * the length decodes an empty array, which also gives null.
     */
    public static Bitmap decodeThumbnail(byte[] inputData) {
        Bitmap thumbnailBitmap = null;
        if (inputData == null) {
            return null;
        }
        try {
            ByteBuffer dataBuffer = ByteBuffer.allocate(inputData.length);
            dataBuffer.put(inputData);
            dataBuffer.rewind();
            int headerMagic = dataBuffer.getInt();
            if (0x01000000 == headerMagic) {
                int pageCountValue = dataBuffer.getInt();
                checkLength(dataBuffer, pageCountValue, 1);
                byte[] titleData = new byte[pageCountValue];
                dataBuffer.get(titleData, 0, pageCountValue);
                int previewPosition = dataBuffer.getInt();
                // An offset past the limit means no thumbnail, and null is returned without
                // decoding.
                if (previewPosition > dataBuffer.limit()) {
                    dataBuffer.clear();
                } else {
                    dataBuffer.position(previewPosition);
                    byte[] previewData = new byte[inputData.length - previewPosition];
                    dataBuffer.get(previewData, 0, inputData.length - previewPosition);
                    thumbnailBitmap = BitmapFactory.decodeByteArray(previewData, 0, inputData.length - previewPosition);
                    previewData = null;
                }
            } else {
                dataBuffer.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return thumbnailBitmap;
    }
    
    /**
     * This full-quality encoder is the one embedThumbnail uses for the appended image.
     */
    public static byte[] encodePngFull(Bitmap bitmapData) {
        byte[] pngData = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmapData.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        pngData = outputStream.toByteArray();
        return pngData;
    }
}
