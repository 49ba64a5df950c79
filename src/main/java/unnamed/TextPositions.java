/*
 * Finds every occurrence of searchTxt in the text decoded from stroke data and returns start/end
 * pairs, with the end exclusive. It returns null when decoding throws or nothing matches.
 */
package unnamed;

import android.graphics.Point;

import java.util.ArrayList;

public final class TextPositions
{
    public static int[][] findTextPositions(String searchTxt, byte[] strokeData)
    {
        ArrayList<Point> points = new ArrayList<Point>();
        EditState decodedCanvas = null;
        try
        {
            decodedCanvas = CanvasCodec.decodeCanvas(strokeData);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        String strDecodedCanvas = new TextBuffer(decodedCanvas.items).getText();
        int idx = -1;
        while (true)
        {
            // 搜索字符在字符串中的出现位置
            idx = idx + 1;
            // The start moves one past the previous hit, so overlapping matches are counted. For
            // example, "aa" in "aaa" gives [0,2] and [1,3].
            idx = strDecodedCanvas.indexOf(searchTxt, idx);
            if (idx == -1)
            {
                break;
            }
            else
            {
                // Point serves only as a pair here: x is the start and y is the exclusive end.
                points.add(new Point(idx, idx + searchTxt.length()));
            }
        }
        int count = points.size();
        int[][] ret = null;
        if (count <= 0)
        {
            return null;
        }
        ret = new int[count][2];
        for (int i = 0; i < count; i ++)
        {
            Point p = points.get(i);
            ret[i][0] = p.x;
            ret[i][1] = p.y;
        }
        return ret;
    }
}
