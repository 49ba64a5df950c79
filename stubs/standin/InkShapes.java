package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Part of the stand-ins for the native ink engines (dhwr, dise) and the handwriting server: the
 * stroke geometry they share. A stroke is an int array x0,y0,x1,y1,...
 */
public final class InkShapes {
    private static final String[][] SHAPES = {
            {"l", "1", "I", "|"}, {"-", "_", "~", "="}, {"o", "0", "O", "D"}, {"c", "s", "z", "v"},
            {"x", "+", "t", "T"}, {"H", "A", "#", "k"}};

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

    /** One recognised character: the indices of its strokes and its candidates, best first. */
    public static class Block {
        public final int[] strokes;
        public final List<String> candidates;

        Block(int[] strokes, List<String> candidates) {
            this.strokes = strokes;
            this.candidates = candidates;
        }
    }

    /**
     * Lines of blocks. Mode 0 (single character) keeps all strokes in one block, mode 1 (one line)
     * splits them into blocks only, any other mode also starts a line below the previous one. A
     * stroke joins the current block when their x ranges overlap. Every block gets the same number
     * of candidates: max, at most four and at least one.
     */
    public static List<List<Block>> recognize(List<int[]> strokes, int mode, int max) {
        List<List<List<Integer>>> lines = new ArrayList<List<List<Integer>>>();
        List<List<Integer>> blocks = null;
        List<Integer> block = null;
        int[] lineBox = null, blockBox = null;
        for (int i = 0; i < strokes.size(); i++) {
            int[] box = box(strokes.subList(i, i + 1));
            if (box == null) continue;
            if (blocks == null || (mode > 1 && box[1] > lineBox[3])) {
                lines.add(blocks = new ArrayList<List<Integer>>());
                lineBox = box.clone();
                block = null;
            }
            if (block == null || (mode > 0 && (box[0] > blockBox[2] || box[2] < blockBox[0]))) {
                blocks.add(block = new ArrayList<Integer>());
                blockBox = box.clone();
            }
            block.add(i);
            union(blockBox, box);
            union(lineBox, box);
        }
        List<List<Block>> result = new ArrayList<List<Block>>();
        for (List<List<Integer>> line : lines) {
            List<Block> out = new ArrayList<Block>();
            for (List<Integer> indices : line) {
                List<int[]> group = new ArrayList<int[]>();
                int[] ids = new int[indices.size()];
                for (int k = 0; k < ids.length; k++) group.add(strokes.get(ids[k] = indices.get(k)));
                String[] set = SHAPES[shape(group)];
                out.add(new Block(ids, Arrays.asList(set).subList(0, Math.max(1, Math.min(max, set.length)))));
            }
            result.add(out);
        }
        return result;
    }

    /** Index into SHAPES: tall, flat, closed or open single strokes, then two strokes, then more. */
    private static int shape(List<int[]> group) {
        if (group.size() > 1) return group.size() == 2 ? 4 : 5;
        int[] s = group.get(0), box = box(group);
        int w = box[2] - box[0] + 1, h = box[3] - box[1] + 1;
        if (h >= 2 * w) return 0;
        if (w >= 2 * h) return 1;
        double gap = Math.hypot(s[0] - s[s.length - 2], s[1] - s[s.length - 1]);
        return gap * 4 < Math.max(w, h) ? 2 : 3;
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

    /** minX, minY, maxX, maxY of the strokes' points, or null when they hold none. */
    private static int[] box(List<int[]> strokes) {
        int[] box = null;
        for (int[] s : strokes) {
            for (int i = 0; i + 1 < s.length; i += 2) {
                if (box == null) box = new int[]{s[i], s[i + 1], s[i], s[i + 1]};
                union(box, new int[]{s[i], s[i + 1], s[i], s[i + 1]});
            }
        }
        return box;
    }

    private static void union(int[] box, int[] other) {
        box[0] = Math.min(box[0], other[0]);
        box[1] = Math.min(box[1], other[1]);
        box[2] = Math.max(box[2], other[2]);
        box[3] = Math.max(box[3], other[3]);
    }
}
