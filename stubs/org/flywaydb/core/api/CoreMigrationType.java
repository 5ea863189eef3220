// Stand-in for the host engine.
package org.flywaydb.core.api;

public enum CoreMigrationType {
    /**
     * Flyway defines many more types.
     */
    SQL, UNDO_SQL;

    public boolean isUndo() {
        return this == UNDO_SQL;
    }
}
