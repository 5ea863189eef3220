// Stand-in for the host engine: runs groups as Migrator does.
package org.flywaydb.verb.migrate.migrators;

public class JdbcMigrator implements Migrator {
}
