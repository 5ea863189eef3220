/*
 * Turns the cherry-pick setting into a filter on migration infos: when no list is set every
 * migration passes, otherwise only those whose version equals one in the list.
 */
package org.flywaydb.cherrypick;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.flywaydb.core.api.MigrationInfo;
import org.flywaydb.core.api.MigrationVersion;
import org.flywaydb.core.api.configuration.Configuration;

public class CherryPickMigrationInfoFilter {

    public Predicate<MigrationInfo> getFilter(final Configuration configuration) {
        if (configuration.getCherryPick() == null) {
            return x -> true;
        }
        final List<MigrationVersion> picked = Arrays.asList(configuration.getCherryPick());
        return x -> picked.contains(x.getVersion());
    }
}
