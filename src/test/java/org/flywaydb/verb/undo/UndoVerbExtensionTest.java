/*
 * Runs the undo verb through the command-line entry point against a fresh in-memory H2 database
 * per test, seeded by a setup script. It checks which versions get undone, what the result
 * reports, and which history states make undo refuse before any script runs.
 */
package org.flywaydb.verb.undo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.sql.*;
import java.util.List;
import java.util.stream.Stream;

import org.flywaydb.commandline.Main;
import org.flywaydb.core.extensibility.LicenseGuard;
import org.flywaydb.migration.undo.UndoResult;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.*;

class UndoVerbExtensionTest {
    @TempDir
    Path extra;
    private String url;
    private Statement database;

    @BeforeEach
    void setUp() throws Exception {
        // The temp folder's name keeps each test's database apart, and DATABASE_TO_LOWER stores
        // unquoted script names in lower case so that quoted lower-case names match them.
        url = "jdbc:h2:mem:" + extra.getFileName() + ";DATABASE_TO_LOWER=TRUE";
        // This open connection keeps the in-memory database alive across undo runs.
        database = DriverManager.getConnection(url).createStatement();
        database.execute("RUNSCRIPT FROM 'example/setup.sql'");
    }

    private UndoResult undo(String... options) {
        // The static mock makes LicenseGuard.guard do nothing, and only for this run.
        try (MockedStatic<LicenseGuard> licenseGuard = Mockito.mockStatic(LicenseGuard.class)) {
            // The temp folder is a second location, so tests can add migration files to it.
            return (UndoResult) Main.run(Stream.concat(Stream.of("undo", "-url=" + url,
                "-locations=example/sql," + extra), Stream.of(options)).toArray(String[]::new));
        }
    }

    private List<String> undone(String... options) {
        return undo(options).undoneMigrations.stream().map(x -> x.version).toList();
    }

    private void assertRefused(String message, String... options) {
        assertTrue(assertThrows(RuntimeException.class, () -> undo(options)).getMessage().contains(message));
    }

    @Test
    void findsNoVerbButUndo() {
        assertEquals("Unknown verb: migrate",
            assertThrows(RuntimeException.class, () -> Main.run(new String[] {"migrate"})).getMessage());
    }

    @Test
    void refusesUndoWithoutALicenceBeforeAnyDatabaseWork() {
        // Without the mock the guard throws, and getting its message with an unreachable URL shows
        // that it ran before any connection attempt.
        assertEquals("No licence for undo (PREMIUM tier) in this build", assertThrows(RuntimeException.class,
            () -> Main.run(new String[] {"undo", "-url=jdbc:postgresql://localhost:1/none"})).getMessage());
    }

    @Test
    void undoesTheLatestThenTheNextDown() throws Exception {
        UndoResult result = undo();
        assertEquals("3", result.initialSchemaVersion);
        assertEquals("2", result.targetSchemaVersion);
        // Each run with the default or latest target undoes one version: the first goes from 3 to
        // 2, and this one from 2 to 1.
        assertEquals("1", undo("-target=latest").targetSchemaVersion);
        assertFalse(database.executeQuery("SELECT * FROM item WHERE version > 1").next());
    }

    @Test
    void undoesDownToTheTargetHighestFirst() {
        // The target version is undone too, and the highest version comes first.
        assertEquals(List.of("3", "2"), undone("-target=2"));
    }

    @Test
    void undoesOnlyTheCherryPickedVersions() {
        assertEquals(List.of("3", "1"), undone("-cherryPick=1,3"));
    }

    @Test
    void undoesNothingAboveTheCurrentVersionOrWithoutAppliedMigrationsOrHistory() throws Exception {
        Files.writeString(extra.resolve("V4__x.sql"), "");
        // V4 exists only as a file, so the starting version is still 3.
        assertEquals("3", undo("-target=4").initialSchemaVersion);
        database.execute("DELETE FROM schema_history");
        assertNull(undo().initialSchemaVersion);
        database.execute("DROP TABLE schema_history");
        // Without a history table the run still completes and reports the given schema.
        assertEquals("public", undo("-schemas=public").schemaName);
    }

    @Test
    void refusesBeforeAnyScriptRuns() throws Exception {
        assertRefused("No migration with a target version 7", "-target=7");
        Files.writeString(extra.resolve("V4__x.sql"), "");
        Files.writeString(extra.resolve("R__x.sql"), "");
        database.execute("INSERT INTO schema_history VALUES (4, '4', 'x', 'SQL', 's', NULL, 'sa', now(), 0, TRUE)");
        assertRefused("version 4 as no corresponding undo migration", "-target=2");
        database.execute("INSERT INTO schema_history VALUES (5, NULL, 'x', 'SQL', 's', NULL, 'sa', now(), 0, FALSE)");
        // The failed row, matched to R__x.sql by its description x, is reported before the missing
        // undo for 4.
        assertRefused("failed repeatable migration (x)");
        database.execute("UPDATE schema_history SET success = FALSE WHERE version = '4'");
        // The failure of version 4 is reported before the failed repeatable.
        assertRefused("failed migration to version 4");
        // The version 3 row remains, so none of the refused runs executed an undo script.
        assertTrue(database.executeQuery("SELECT * FROM item WHERE version = 3").next());
    }
}
