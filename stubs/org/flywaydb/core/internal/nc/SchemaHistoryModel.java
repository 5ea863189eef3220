// Stand-in for the host engine.
package org.flywaydb.core.internal.nc;

import java.util.List;

import org.flywaydb.core.api.CoreMigrationType;

public record SchemaHistoryModel(List<Item> items) {
    public int calculateInstalledRank(CoreMigrationType type) {
        return items.stream().mapToInt(Item::installedRank).max().orElse(0) + 1;
    }

    public record Item(int installedRank, String version, String description, String type, boolean success) {
    }
}
