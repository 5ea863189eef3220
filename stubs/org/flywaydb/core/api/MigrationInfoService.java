// Stand-in for the host engine.
package org.flywaydb.core.api;

/**
 * Flyway's version also offers all() and pending().
 */
public interface MigrationInfoService {
    MigrationInfo current();

    MigrationInfo[] applied();
}
