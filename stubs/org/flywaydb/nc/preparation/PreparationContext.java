// Stand-in for the host engine.
package org.flywaydb.nc.preparation;

import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;

import lombok.*;
import org.flywaydb.core.api.MigrationInfo;
import org.flywaydb.core.api.configuration.Configuration;
import org.flywaydb.core.api.resource.LoadableResourceMetadata;
import org.flywaydb.core.internal.nc.*;
import org.flywaydb.nc.utils.VerbUtils;

@Getter
@RequiredArgsConstructor
public class PreparationContext {
    private final NativeConnectorsDatabase database;
    private final List<LoadableResourceMetadata> resources;
    private SchemaHistoryModel schemaHistoryModel;
    private MigrationInfo[] migrations;

    @SneakyThrows
    public static PreparationContext get(Configuration configuration, boolean replaceable) {
        List<LoadableResourceMetadata> resources = new ArrayList<>();
        for (String location : configuration.getLocations()) {
            // Files.list skips subfolders and reads plain file paths, whereas Flyway scans
            // locations recursively and reads unprefixed ones from the classpath.
            try (Stream<Path> files = Files.list(Path.of(location))) {
                files.map(LoadableResourceMetadata::of).flatMap(Optional::stream).forEach(resources::add);
            }
        }
        PreparationContext context = new PreparationContext(new NativeConnectorsDatabase(configuration), resources);
        context.refresh(configuration);
        return context;
    }

    public void refresh(Configuration configuration) {
        schemaHistoryModel = database.getSchemaHistoryModel(configuration.getTable());
        migrations = VerbUtils.getMigrations(schemaHistoryModel,
            resources.toArray(LoadableResourceMetadata[]::new), configuration);
    }
}
