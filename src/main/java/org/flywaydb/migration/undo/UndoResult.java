/*
 * Reports one undo run: the identity fields are fixed at construction, while the before and after
 * schema versions, the undone migrations and their count are set afterwards.
 */
package org.flywaydb.migration.undo;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.ToString;

@ToString
@RequiredArgsConstructor
public class UndoResult {
    public final String flywayVersion;
    public final String database;
    public final String schemaName;
    public String initialSchemaVersion;
    public String targetSchemaVersion;
    public List<UndoOutput> undoneMigrations = List.of();
    public int migrationsUndone;
}
