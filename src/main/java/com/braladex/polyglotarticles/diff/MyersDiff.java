/*
 * Compares two word lists with a greedy Myers search and turns the result into deltas. buildPath
 * keeps, for each diagonal k = i - j, the furthest node reached with d edits, and extends it along
 * matching words. buildRevision then walks that node chain backwards and emits one delta for each
 * stretch between snakes. diff runs the two steps in order and returns an empty list when
 * buildPath throws.
 */
package com.braladex.polyglotarticles.diff;

import java.util.LinkedList;
import java.util.List;

import matching.WordMatcher;

/**
 * Computes the difference between two lists of words with Myers' diff algorithm
 *
 */
public class MyersDiff {

    private static DiffNode buildPath(List<String> orig, List<String> rev) throws DiffException{
        final int N = orig.size();
        final int M = rev.size();

        // The index middle + k holds diagonal k, so k can range from -MAX to MAX, and each slot
        // keeps only the newest node for its diagonal.
        final int MAX = N + M + 1;
        final int size = 1 + 2 * MAX;
        final int middle = size / 2;
        final DiffNode[] diagonal = new DiffNode[size];

        // Start sentinel on diagonal 1. At d = 0 and k = 0 it is read and gives i = 0, j = 0, and
        // EditNode's resolve turns it into a null prev.
        diagonal[middle + 1] = new SnakeNode(0, -1, null);
        for (int d = 0; d < MAX; d++) {
            for (int k = -d; k <= d; k += 2) {
                final int kMiddle = middle + k;
                final int kPlus = kMiddle + 1;
                final int kMinus = kMiddle - 1;
                int i;
                DiffNode prev;
                // Copying from k + 1 keeps i, so one word of rev is inserted; copying from k - 1
                // adds 1 to i, so one word of orig is deleted. The k == -d and k != d tests come
                // first so that slots the previous round did not fill are never read.
                if (k == -d || k != d && diagonal[kMinus].pos1 < diagonal[kPlus].pos1) {
                    i = diagonal[kPlus].pos1;
                    prev = diagonal[kPlus];
                } else {
                    i = diagonal[kMinus].pos1 + 1;
                    prev = diagonal[kMinus];
                }
                diagonal[kMinus] = null;

                int j = i - k;


                DiffNode node = new EditNode(i, j, prev);
                // follow the diagonal while the words match
                while (i < N && j < M && WordMatcher.matchesExact(orig.get(i), rev.get(j))) {
                    i++;
                    j++;
                }
                // A SnakeNode is added only if at least one pair matched; it stores where the run
                // ends and points to the edit node where it started.
                if (i > node.pos1)
                    node = new SnakeNode(i, j, node);

                diagonal[kMiddle] = node;
                if (i >= N && j >= M) {
                    return diagonal[kMiddle];
                }
            }
            diagonal[middle + d - 1] = null;
        }

        throw new DiffException("could not find a diff path");

    }


    /**
     * Convert a diff path into a list of deltas
     *
     * @param path the last node of the diff path
     * @return the deltas along the path
     */
    private static LinkedList<Delta> buildRevision(DiffNode path) {
        LinkedList<Delta> deltas = new LinkedList<Delta>();
        // A trailing snake holds only common words, so the walk starts at the edit node before it.
        if (path.isSnake()) {
            path = path.prev;
        }
        // For orig [a, b] and rev [a, c], the path is EditNode(2,2) with prev the snake at (1,1),
        // which gives a CHANGE of one word at index 1 in each list; the walk then reaches
        // EditNode(0,0), which has no prev, and stops.
        while (path != null && path.prev != null && path.prev.pos2 >= 0) {
            int i = path.pos1;
            int j = path.pos2;

            int startA = path.prev.pos1;
            int startB = path.prev.pos2;

            int countA = i - startA;
            int countB = j - startB;

            Delta delta = new Delta(startA, countA, startB, countB);

            if (countA == 0 && countB != 0) {
                delta.type = Delta.TYPE.INSERT;
            } else if (countA > 0 && countB == 0) {
                delta.type = Delta.TYPE.DELETE;
            } else {
                delta.type = Delta.TYPE.CHANGE;
            }

            // Deltas are appended while walking back from the end, so the list runs from the last
            // difference to the first.
            deltas.add(delta);

            if (path.prev.isSnake()) {
                path = path.prev.prev;
            } else {
                path = path.prev;
            }
        }
        return deltas;
    }

    /**
     * Compute the difference between two lists
     *
     * @param orig the original list
     * @param rev  the revised list
     * @return the deltas describing the difference
     */
    public static List<Delta> diff(List<String> orig, List<String> rev) {
        try {
            DiffNode path = buildPath(orig, rev);
            return buildRevision(path);
        } catch (DiffException e) {
            e.printStackTrace();
            return new LinkedList<Delta>();
        }
    }

}
