// Stand-in for the host engine.
package org.flywaydb.verb.migrate;

import java.util.List;

import org.flywaydb.core.api.MigrationInfo;

public record MigrationExecutionGroup(List<MigrationInfo> migrations) {
}
