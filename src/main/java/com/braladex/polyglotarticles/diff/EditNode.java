/*
 * A diff-path node for one insert or delete step, linked back past earlier edits to the nearest
 * snake.
 */
package com.braladex.polyglotarticles.diff;

final class EditNode extends DiffNode {
    public EditNode(int i, int j, DiffNode prev) {
        // resolve() turns the start sentinel into null and skips earlier EditNodes, so a run of
        // edits collapses to one step from the last snake.
        super(i, j, prev == null ? null : prev.resolve());
    }

    @Override
    public boolean isSnake() {
        return false;
    }
}
