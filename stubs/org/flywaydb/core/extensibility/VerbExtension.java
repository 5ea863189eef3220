// Stand-in for the host engine.
package org.flywaydb.core.extensibility;

import org.flywaydb.core.api.configuration.Configuration;

public interface VerbExtension {
    boolean handlesVerb(String verb);

    Object executeVerb(Configuration configuration);
}
