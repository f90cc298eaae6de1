/*
 * Checked exception thrown by the diff search when it finds no path.
 */
package com.braladex.polyglotarticles.diff;

class DiffException extends Exception {
    public DiffException(String message) {
        super(message);
    }
}
