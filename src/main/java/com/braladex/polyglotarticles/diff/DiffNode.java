package com.braladex.polyglotarticles.diff;

/**
 * Node in the diff graph
 *
 * Assembled into a singly linked list signifying a diff path
 */
abstract class DiffNode {

    public final int pos1;

    public final int pos2;

    public final DiffNode prev;

    public DiffNode(int i, int j, DiffNode prev) {
        pos1 = i;
        pos2 = j;
        this.prev = prev;
    }

    /**
     * Negative coordinates mark the start node placed before both lists.
     */
    public boolean isSentinel() {
        return pos1 < 0 || pos2 < 0;
    }

    public abstract boolean isSnake();

    /**
     * Walks back over edit nodes to the nearest snake. Sentinels give null, and an edit with no
     * predecessor gives itself.
     */
    public final DiffNode resolve() {
        if (isSentinel()) {
            return null;
        }
        if (!isSnake() && prev != null) {
            return prev.resolve();
        } else {
            return this;
        }
    }
}
