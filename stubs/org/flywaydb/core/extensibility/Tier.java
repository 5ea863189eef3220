// Stand-in for the host engine.
package org.flywaydb.core.extensibility;

public enum Tier {
    PREMIUM
}
