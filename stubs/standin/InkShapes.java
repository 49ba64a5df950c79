// Part of the stand-ins for the native ink engines (dhwr, dise): the ink they collect and the
// stroke geometry that ink search compares. A stroke is an int array x0,y0,x1,y1,...
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class InkShapes {
    private InkShapes() {
    }

    /** Ink collected point by point; a stroke is kept once it is ended. */
    public static class Ink {
        public final List<int[]> strokes = new ArrayList<int[]>();
        private int[] open = new int[0];

        public boolean add(int x, int y) {
            open = Arrays.copyOf(open, open.length + 2);
            open[open.length - 2] = x;
            open[open.length - 1] = y;
            return true;
        }

        public boolean end() {
            if (open.length == 0) return false;
            strokes.add(open);
            open = new int[0];
            return true;
        }

        public void clear() {
            strokes.clear();
            open = new int[0];
        }
    }

    /**
     * Mean distance between two runs of the same number of strokes, each stroke taken at eight
     * points and each run scaled into its own box, in units of the box's longer side: 0 for the
     * same shape anywhere and at any size.
     */
    public static double distance(List<int[]> a, List<int[]> b) {
        double[] pa = normalized(a), pb = normalized(b);
        double sum = 0;
        for (int i = 0; i < pa.length; i += 2) sum += Math.hypot(pa[i] - pb[i], pa[i + 1] - pb[i + 1]);
        return sum / (pa.length / 2);
    }

    private static double[] normalized(List<int[]> strokes) {
        int[] box = box(strokes);
        double size = Math.max(1, Math.max(box[2] - box[0], box[3] - box[1]));
        double[] out = new double[strokes.size() * 16];
        for (int s = 0; s < strokes.size(); s++) {
            int[] p = strokes.get(s);
            int n = p.length / 2;
            for (int k = 0; k < 8; k++) {
                int i = k * (n - 1) / 7;
                out[s * 16 + k * 2] = (p[i * 2] - box[0]) / size;
                out[s * 16 + k * 2 + 1] = (p[i * 2 + 1] - box[1]) / size;
            }
        }
        return out;
    }

    /** minX, minY, maxX, maxY of the strokes' points. */
    private static int[] box(List<int[]> strokes) {
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (int[] s : strokes) {
            for (int i = 0; i + 1 < s.length; i += 2) {
                box[0] = Math.min(box[0], s[i]);
                box[1] = Math.min(box[1], s[i + 1]);
                box[2] = Math.max(box[2], s[i]);
                box[3] = Math.max(box[3], s[i + 1]);
            }
        }
        return box;
    }
}
