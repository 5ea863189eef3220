// Stand-in for the host engine: this slice names no callback, so none runs.
package org.flywaydb.nc.callbacks;

import java.util.List;

import org.flywaydb.core.api.configuration.Configuration;
import org.flywaydb.core.api.resource.LoadableResourceMetadata;

public record CallbackManager(Configuration configuration, List<LoadableResourceMetadata> resources) {
}
