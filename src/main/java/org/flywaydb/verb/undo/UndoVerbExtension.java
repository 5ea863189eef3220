/*
 * Implements the "undo" verb for native-connector databases by reverting applied versioned
 * migrations through their matching undo scripts. executeVerb first checks the licence tier and
 * opens a preparation context. It returns an empty result when there is no schema history table or
 * no current version, and fails on any migration in the FAILED state. It then picks a target
 * version, checks that it exists, and collects one undo script per applied migration that
 * qualifies. It runs those scripts in reverse order with a migrator chosen by connection type.
 * Finally it refreshes the context so the returned UndoResult reports the version before and
 * after.
 */
package org.flywaydb.verb.undo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import lombok.CustomLog;

import org.flywaydb.cherrypick.CherryPickMigrationInfoFilter;
import org.flywaydb.core.ProgressLogger;
import org.flywaydb.core.ProgressLoggerEmpty;
import org.flywaydb.core.api.CoreMigrationType;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.MigrationInfo;
import org.flywaydb.core.api.MigrationInfoService;
import org.flywaydb.core.api.MigrationState;
import org.flywaydb.core.api.MigrationVersion;
import org.flywaydb.core.api.configuration.Configuration;
import org.flywaydb.core.api.output.MigrateResult;
import org.flywaydb.core.api.resource.LoadableResourceMetadata;
import org.flywaydb.core.extensibility.LicenseGuard;
import org.flywaydb.core.extensibility.Tier;
import org.flywaydb.core.extensibility.VerbExtension;
import org.flywaydb.core.internal.license.VersionPrinter;
import org.flywaydb.core.internal.nc.NativeConnectorsDatabase;
import org.flywaydb.core.internal.parser.ParsingContext;
import org.flywaydb.core.internal.util.StopWatch;
import org.flywaydb.core.internal.util.StringUtils;
import org.flywaydb.core.internal.util.TimeFormat;
import org.flywaydb.migration.undo.UndoOutput;
import org.flywaydb.migration.undo.UndoResult;
import org.flywaydb.nc.callbacks.CallbackManager;
import org.flywaydb.nc.info.NativeConnectorsMigrationInfoService;
import org.flywaydb.nc.preparation.PreparationContext;
import org.flywaydb.nc.utils.VerbUtils;
import org.flywaydb.verb.migrate.MigrationExecutionGroup;
import org.flywaydb.verb.migrate.migrators.ApiMigrator;
import org.flywaydb.verb.migrate.migrators.ExecutableMigrator;
import org.flywaydb.verb.migrate.migrators.JdbcMigrator;
import org.flywaydb.verb.migrate.migrators.Migrator;

@CustomLog
public class UndoVerbExtension implements VerbExtension {

    @Override
    public boolean handlesVerb(final String verb) {
        // Matches only the exact lowercase string, and calling equals on the literal means a null
        // verb gives false instead of throwing.
        return "undo".equals(verb);
    }

    @Override
    public Object executeVerb(final Configuration configuration) {

        // The licence check comes before the context or database is touched.
        LicenseGuard.guard(configuration, Tier.PREMIUM, "undo");
        final PreparationContext context = PreparationContext.get(configuration, false);
        final NativeConnectorsDatabase database = context.getDatabase();

        // Without a history table nothing can have been applied, so the result stays empty and its
        // schema name is the configured schemas joined by ", ".
        if (!database.schemaHistoryTableExists(configuration.getTable())) {
            return getEmptyUndoResult(database, configuration);
        }

        final CallbackManager callbackManager = new CallbackManager(configuration, context.getResources());
        // Any FAILED migration aborts the verb here, before a target is chosen or anything is
        // executed.
        handleFailedMigrations(context.getMigrations(), database);

        String[] populatedSchemas = VerbUtils.getAllSchemas(configuration.getSchemas(), database.getCurrentSchema());
        MigrationInfoService migrationInfoService =
            new NativeConnectorsMigrationInfoService(context.getMigrations(), configuration, database.getName(),
                database.allSchemasEmpty(populatedSchemas));

        // A null current() means no version is recorded, so there is nothing to undo.
        if (migrationInfoService.current() == null) {
            return getEmptyUndoResult(database, configuration);
        }

        // Captured before any undo runs, so the result can report the starting version after the
        // history has changed.
        final String initialSchemaVersion = migrationInfoService.current().getVersion().getVersion();
        //Validate the Target version is valid and matches a non-undone migration
        final boolean predefinedSingle;
        MigrationVersion targetVersion;
        // Without cherry-pick, a target of latest, current or next means undo just one migration:
        // the last applied one that is versioned, not an undo and not undone. For example, with 1,
        // 2 and 3 applied, target latest gives 3 and only 3 is undone. An explicit target of 2
        // makes single false, so 2 and 3 are both undone.
        if (configuration.getCherryPick() == null) {
            predefinedSingle = configuration.getTarget().equals(MigrationVersion.LATEST)
                || configuration.getTarget().equals(MigrationVersion.CURRENT)
                || configuration.getTarget().equals(MigrationVersion.NEXT);
            targetVersion = predefinedSingle ? getUndoStartingMigration(migrationInfoService)
                : configuration.getTarget();
        } else {
            predefinedSingle = false;
            // With cherry-pick, an explicit target is used as is. A predefined target falls back
            // to the lowest applied version, so every selected migration from there upward
            // qualifies.
            targetVersion = !configuration.getTarget().isPredefined()
                ? configuration.getTarget()
                : getUndoEndingMigration(migrationInfoService);
        }
        // Throws unless the target is a versioned, non-undo migration that is not already UNDONE.
        verifyTargetExists(context.getMigrations(), targetVersion);

        // If the target is above the current version there is nothing to revert, but the result
        // still records the starting version.
        if (targetVersion.isNewerThan(migrationInfoService.current().getVersion())) {
            UndoResult undoResult = getEmptyUndoResult(database, configuration);
            undoResult.initialSchemaVersion = initialSchemaVersion;
            return undoResult;
        }

        // The undo-script lookup in findAllUndoScripts also searches this filtered array, so an
        // undo script must pass the cherry-pick filter as well.
        CherryPickMigrationInfoFilter cherrypickFilter = new CherryPickMigrationInfoFilter();
        MigrationInfo[] migrations = Arrays.stream(context.getMigrations())
            .filter(cherrypickFilter.getFilter(configuration))
            .toArray(MigrationInfo[]::new);
        LOG.info("Current version of schema " + database.doQuote(database.getCurrentSchema()) + ": "
            + initialSchemaVersion);

        List<MigrationInfo> undoScripts = findAllUndoScripts(migrations, targetVersion, predefinedSingle);

        // The switch expression covers API, JDBC and EXECUTABLE, and the migrator it picks is
        // reused for grouping and execution.
        Migrator migrator = switch (database.getDatabaseMetaData().connectionType()) {
            case API -> new ApiMigrator();
            case JDBC -> new JdbcMigrator();
            case EXECUTABLE -> new ExecutableMigrator();
        };
        ParsingContext parsingContext = new ParsingContext();
        parsingContext.populate(database, configuration);
        // The schema name is passed as "" and carries into the UndoResult built further down.
        MigrateResult migrateResult = new MigrateResult(VersionPrinter.getVersion(),
            database.getDatabaseMetaData().databaseName(), "", database.getDatabaseType());
        // Reverses the collected order so later versions are undone first. With migrations listed
        // in ascending order, [U2, U3] becomes [U3, U2].
        ArrayList<MigrationInfo> reversedUndoScripts = new ArrayList<>(undoScripts);
        Collections.reverse(reversedUndoScripts);
        List<MigrationExecutionGroup> executionGroups =
            migrator.createGroups(
                reversedUndoScripts.toArray(new MigrationInfo[0]), configuration, database,
                migrateResult, parsingContext);

        // The rank is computed once and threaded through the loop; each doExecutionGroup call
        // returns the rank the next group starts from.
        int installedRank = database.getSchemaHistoryModel(configuration.getTable())
            .calculateInstalledRank(CoreMigrationType.SQL);
        final StopWatch stopWatch = new StopWatch();
        stopWatch.start();

        // The empty progress logger means groups report no progress while running.
        final ProgressLogger empty = new ProgressLoggerEmpty();
        for (MigrationExecutionGroup executionGroup : executionGroups) {
            installedRank = migrator.doExecutionGroup(configuration, executionGroup, database, migrateResult,
                parsingContext, installedRank, callbackManager, empty);
        }

        stopWatch.stop(); //TODO check ordering of stopwatch before/after refresh

        // Re-reads the schema history and resources, because the earlier migrations array and info
        // service still show the state from before the undo.
        context.refresh(configuration);
        migrations = VerbUtils.getMigrations(
            context.getSchemaHistoryModel(),
            context.getResources().toArray(LoadableResourceMetadata[]::new),
            configuration);

        migrationInfoService = new NativeConnectorsMigrationInfoService(migrations, configuration, database.getName(),
            database.allSchemasEmpty(populatedSchemas));

        // Copies the header fields from the MigrateResult that the groups filled in, then maps
        // each executed entry to an UndoOutput.
        final UndoResult undoResult = new UndoResult(migrateResult.flywayVersion, migrateResult.database,
            migrateResult.schemaName);
        undoResult.undoneMigrations = migrateResult.migrations
            .stream()
            .map(x -> new UndoOutput(x.version, x.description, x.filepath, x.executionTime))
            .toList();
        undoResult.migrationsUndone = migrateResult.migrationsExecuted;
        undoResult.initialSchemaVersion = initialSchemaVersion;
        final MigrationInfo currentVersion = migrationInfoService.current();
        // Left null when no versioned migration is current after the undo, and then the log line
        // below leaves out the "now at version" part.
        undoResult.targetSchemaVersion = (currentVersion != null && currentVersion.isVersioned()
            ? currentVersion.getVersion()
            .getVersion()
            : null);

        final String targetText =
            undoResult.targetSchemaVersion != null ?
                ", now at version v" + undoResult.targetSchemaVersion
                : "";
        final String migrationText =
            "migration" + StringUtils.pluralizeSuffix(migrateResult.migrationsExecuted);
        LOG.info("Successfully undid " + migrateResult.migrationsExecuted + " " + migrationText
            + " to schema " + database.doQuote(database.getCurrentSchema())
            + targetText + " (execution time "
            + TimeFormat.format(stopWatch.getTotalTimeMillis()) + ")");

        // The database is closed only on this path, and a failure while closing is wrapped in a
        // FlywayException.
        try {
            database.close();
            return undoResult;
        } catch (Exception e) {
            throw new FlywayException(e);
        }
    }

    /**
     * Reports only the first FAILED entry found. The message names its version if it is versioned,
     * otherwise its description as a repeatable migration.
     */
    private static void handleFailedMigrations(MigrationInfo[] migrations,
        NativeConnectorsDatabase database) {
        MigrationInfo failedMigration = Arrays.stream(migrations)
            .filter(x -> x.getState() == MigrationState.FAILED)
            .findFirst()
            .orElse(null);
        if (failedMigration != null) {
            if (failedMigration.isVersioned()) {
                throw new FlywayException("Schema "
                    + database.doQuote(database.getCurrentSchema())
                    + " contains a failed migration to version "
                    + failedMigration.getVersion()
                    + " !");
            } else {
                throw new FlywayException("Schema "
                    + database.doQuote(database.getCurrentSchema())
                    + " contains a failed repeatable migration ("
                    + failedMigration.getDescription()
                    + ") !");
            }
        }
    }

    /**
     * The rules match those of getUndoStartingMigration and getUndoEndingMigration, so a computed
     * target passes whenever such a migration exists. An explicit target that is missing or
     * already undone throws.
     */
    private static void verifyTargetExists(MigrationInfo[] migrations, MigrationVersion target) {
        Optional<MigrationInfo> targetMigration = Arrays.stream(migrations)
            .filter(MigrationInfo::isVersioned)
            .filter(x -> !x.getType().isUndo())
            .filter(x -> x.getState() != MigrationState.UNDONE)
            .filter(x -> x.getVersion().equals(target))
            .findFirst();

        if (targetMigration.isEmpty()) {
            throw new FlywayException("No migration with a target version " + target.getVersion()
                + " could be found. "
                + "Ensure target is specified correctly and the migration exists.");
        }
    }

    /**
     * Returns the first undo-type migration with an equal version. A single missing undo script
     * throws while the list is being built, before any script executes.
     */
    private static MigrationInfo findUndoScript(MigrationInfo[] migrations, MigrationVersion version) {
        Optional<MigrationInfo> undoScript = Arrays.stream(migrations)
            .filter(x -> x.getType().isUndo())
            .filter(x -> x.getVersion().equals(version))
            .findFirst();

        if (undoScript.isPresent()) {
            return undoScript.get();
        } else {
            throw new FlywayException("Unable to undo migration to version "
                + version.getVersion()
                + " as no corresponding undo migration has been found.");
        }
    }

    /**
     * In single mode the version must equal the target, re-parsed through fromVersion. Otherwise
     * every qualifying applied version at or above the target is included. For example, target 2
     * with 1, 2 and 3 applied yields the undo scripts for 2 and 3 in stream order.
     */
    private static List<MigrationInfo> findAllUndoScripts(MigrationInfo[] migrations, MigrationVersion target, boolean single) {
        return Arrays.stream(migrations)
            .filter(MigrationInfo::isVersioned)
            .filter(x -> x.getState().isApplied())
            .filter(x -> x.getState() != MigrationState.UNDONE)
            .filter(x -> !x.getType().isUndo())
            .filter(x -> single
                ? x.getVersion()
                .equals(MigrationVersion.fromVersion(target.getVersion()))
                : x.getVersion().isAtLeast(target.getVersion()))
            .map(x -> findUndoScript(migrations, x.getVersion()))
            .toList();
    }

    /**
     * The result has no undone migrations set. Callers may add the initial schema version, as the
     * newer-target branch does.
     */
    private static UndoResult getEmptyUndoResult(NativeConnectorsDatabase database, Configuration configuration) {
        return new UndoResult(VersionPrinter.getVersion(), database.getDatabaseMetaData().databaseName(),
            String.join(", ", configuration.getSchemas()));
    }

    /**
     * Takes the last qualifying entry of applied(), so the order of that array decides which
     * version counts as the starting migration.
     */
    private static MigrationVersion getUndoStartingMigration(MigrationInfoService migrationInfoService) {
        List<MigrationInfo> migrationInfos = Arrays.stream(migrationInfoService.applied())
            .filter(MigrationInfo::isVersioned)
            .filter(x -> !x.getType().isUndo())
            .filter(x -> x.getState() != MigrationState.UNDONE)
            .toList();

        return migrationInfos.get(migrationInfos.size() - 1).getVersion();
    }

    /**
     * Picks the lowest qualifying applied version by MigrationVersion ordering.
     */
    private static MigrationVersion getUndoEndingMigration(MigrationInfoService migrationInfoService) {
        return Arrays.stream(migrationInfoService.applied())
            .filter(MigrationInfo::isVersioned)
            .filter(x -> !x.getType().isUndo())
            .filter(x -> !x.getState().equals(MigrationState.UNDONE))
            .min(Comparator.comparing(MigrationInfo::getVersion))
            .get()
            .getVersion();
    }
}
