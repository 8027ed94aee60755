/*
 * Groups small detection boxes into horizontal text lines. The constructor buckets box indices by
 * the integer value of their left edge and links each box to at most one right neighbour.
 * buildChains walks those links from each box that no other box links to, and mergeLines turns
 * each chain into one bounding box clipped to the image, dropping narrow results. All per-box
 * arrays are indexed by box number and filled once in the constructor.
 */
package net.garrirel.worksheetrecognizer;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;

class TextLineGrouper {
    private RectF[] rects;
    private float[] scores;
    private int imageWidth, imageHeight;
    private float[] heights;
    /**
     * One list per pixel column of the image, holding the boxes whose truncated left edge falls in
     * that column.
     */
    private ArrayList<Integer>[] columnIndex;
    /**
     * parent[i] is the box linked to the right of box i, or -1; children[j] lists every box whose
     * parent is j.
     */
    private int[] parent;
    private ArrayList<Integer>[] children;

    TextLineGrouper(RectF[] rects, float[] scores, int imageWidth, int imageHeight) {
        this.rects = rects;
        this.scores = scores;

        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;

        int n = rects.length;

        heights = new float[n];

        columnIndex = (ArrayList<Integer>[])new ArrayList[imageWidth];

        parent = new int[n];
        children = (ArrayList<Integer>[])new ArrayList[n];

        for (int i = 0; i < imageWidth; i++) {
            columnIndex[i] = new ArrayList<>();
        }

        for (int i = 0; i < n; i++) {
            RectF r = rects[i];
            // Heights count pixels inclusively, matching the +1 used in overlaps.
            heights[i] = r.height() + 1;
            // Boxes starting at or beyond imageWidth are left out of the index; negative left
            // edges go to column 0.
            if ((int)r.left < columnIndex.length)
                columnIndex[Math.max(0, (int)r.left)].add(i);
        }

        linkNodes();
    }

    ArrayList<RectF> mergeLines() {
        ArrayList<ArrayList<Integer>> objLines = buildChains();
        ArrayList<RectF> ret = new ArrayList<>();
        for (ArrayList<Integer> objLine : objLines) {
            ArrayList<Float> x1s = new ArrayList<>();
            ArrayList<Float> x2s = new ArrayList<>();
            ArrayList<Float> y1s = new ArrayList<>();
            ArrayList<Float> y2s = new ArrayList<>();
            for (int i : objLine) {
                RectF r = rects[i];
                x1s.add(r.left);
                x2s.add(r.right);
                y1s.add(r.top);
                y2s.add(r.bottom);
            }

            float x1 = Math.max(0, Collections.min(x1s));
            float x2 = Math.min(imageWidth, Collections.max(x2s));
            float y1 = Math.max(0, Collections.min(y1s));
            float y2 = Math.min(imageHeight, Collections.max(y2s));

            RectF merged = new RectF(x1, y1, x2, y2);

            float dw = merged.width();
            float dh = merged.height();
            float ratio = dw / dh;
            // Keeps only lines wider than 32 pixels whose width is more than half their height.
            if (ratio > 0.5f && dw > 32) {
                ret.add(merged);
            }
        }
        return ret;
    }

    /**
     * Each chain starts at a box with no children and follows parent links rightward; a box with
     * several children appears in every chain that reaches it.
     */
    private ArrayList<ArrayList<Integer>> buildChains() {
        ArrayList<ArrayList<Integer>> ret = new ArrayList<>();
        int n = rects.length;
        for (int i = 0; i < n; i++) {
            if (children[i].isEmpty()) {
                ArrayList<Integer> objLine = new ArrayList<>();
                objLine.add(i);
                int p = parent[i];
                while (p >= 0) {
                    objLine.add(p);
                    p = parent[p];
                }
                ret.add(objLine);
            }
        }

        return ret;
    }

    private void linkNodes() {
        int n = rects.length;
        for (int i = 0; i < n; i++) {
            parent[i] = -1;
            children[i] = new ArrayList<>();
        }
        for (int i = 0; i < n; i ++) {
            ArrayList<Integer> rightCandidates = candidatesRight(i);
            if (!rightCandidates.isEmpty()) {
                int next = bestIndex(rightCandidates);
                // Links i to next only if i scores at least as high as the best left-side
                // candidate of next, so a box accepts a left neighbour only when no stronger one
                // competes for it.
                if (hasHigherScore(i, next)) {
                    parent[i] = next;
                    children[next].add(i);
                }
            }
        }
    }

    private boolean hasHigherScore(int i, int j) {
        ArrayList<Integer> leftCandidates = candidatesLeft(j);
        int best = bestIndex(leftCandidates);
        return scores[i] >= scores[best];
    }

    /**
     * Returns the candidate with the highest positive score, or -1 if the list is empty or no
     * score is above 0; ties keep the earliest candidate.
     */
    private int bestIndex(ArrayList<Integer> candidates) {
        int idx = -1;
        float s = 0;
        for (int i : candidates) {
            if (scores[i] > s) {
                s = scores[i];
                idx = i;
            }
        }
        return idx;
    }

    /**
     * Scans the columns from just right of the box's left edge up to 18 pixels on, and returns the
     * overlapping boxes of the first column that has any. For example, a left edge of 100 scans
     * columns 101 to 118.
     */
    private ArrayList<Integer> candidatesRight(int ix) {
        RectF r = rects[ix];
        ArrayList<Integer> ret = new ArrayList<>();
        // assuming inter letter distance won't be larger than 18 pixels
        int endX = Math.min((int)r.left + 18, imageWidth - 1);
        for (int ic = Math.max(0, (int)r.left) + 1; ic <= endX; ic++) {
            for (int i : columnIndex[ic]) {
                if (overlaps(i, ix)) {
                    ret.add(i);
                }
            }
            if (!ret.isEmpty())
                break;
        }
        return ret;
    }

    /**
     * Mirrors candidatesRight: it scans leftward one column at a time from just left of the box
     * and returns the overlapping boxes of the first column that has any.
     */
    private ArrayList<Integer> candidatesLeft(int ix) {
        RectF r = rects[ix];
        ArrayList<Integer> ret = new ArrayList<>();
        int endX = Math.min((int)r.left - 18, 0);
        for (int ic = (int)r.left - 1; ic >= endX; ic--) {
            for (int i : columnIndex[ic]) {
                if (overlaps(i, ix)) {
                    ret.add(i);
                }
            }
            if (!ret.isEmpty())
                break;
        }
        return ret;
    }

    /**
     * Two boxes match when the shorter is at least 0.6 of the taller and their vertical overlap
     * divided by their union is at least 0.6. For example, tops 0 and 2 with bottoms 9 and 11 give
     * heights 10 and 10 and an overlap of 8, so the ratio is 8/12 ≈ 0.67 and the boxes match.
     */
    private boolean overlaps(int i1, int i2) {
        RectF r1 = rects[i1];
        RectF r2 = rects[i2];
        float h1 = heights[i1];
        float h2 = heights[i2];
        float yOverlap = Math.min(r1.bottom, r2.bottom) - Math.max(r1.top, r2.top) + 1.0f;
        if (yOverlap <= 0)
            return false;
        float heightRatio = Math.min(h1, h2) / Math.max(h1, h2);
        float overlapRatio = yOverlap / (h1 + h2 - yOverlap);
        return heightRatio >= 0.6f && overlapRatio >= 0.6f;
    }
}
