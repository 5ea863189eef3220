// Stand-in for the host engine.
package org.flywaydb.core.api;

public enum MigrationState {
    /**
     * Flyway defines many more states.
     */
    PENDING, SUCCESS, FAILED, UNDONE;

    public boolean isApplied() {
        return this != PENDING;
    }
}
