/*
 * A diff-path node marking the end of a run of matching words.
 */
package com.braladex.polyglotarticles.diff;

final class SnakeNode extends DiffNode {
    public SnakeNode(int i, int j, DiffNode prev) {
        super(i, j, prev);
    }

    @Override
    public boolean isSnake() {
        return true;
    }
}
