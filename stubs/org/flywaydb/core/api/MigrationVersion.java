// Stand-in for the host engine.
package org.flywaydb.core.api;

import java.math.BigInteger;
import java.util.*;
import java.util.stream.*;

import lombok.*;

@RequiredArgsConstructor
@EqualsAndHashCode(of = "version")
public final class MigrationVersion implements Comparable<MigrationVersion> {
    public static final MigrationVersion LATEST = new MigrationVersion("latest", null);
    public static final MigrationVersion CURRENT = new MigrationVersion("current", null);
    public static final MigrationVersion NEXT = new MigrationVersion("next", null);

    @Getter
    private final String version;
    private final BigInteger[] parts;

    public static MigrationVersion fromVersion(String version) {
        for (MigrationVersion predefined : List.of(LATEST, CURRENT, NEXT)) {
            if (predefined.version.equalsIgnoreCase(version)) {
                return predefined;
            }
        }
        BigInteger[] parts = Stream.of(version.split("[._]")).map(BigInteger::new).toArray(BigInteger[]::new);
        return new MigrationVersion(Stream.of(parts).map(String::valueOf).collect(Collectors.joining(".")), parts);
    }

    public boolean isPredefined() {
        return parts == null;
    }

    public boolean isNewerThan(MigrationVersion other) {
        return compareTo(other) > 0;
    }

    public boolean isAtLeast(String other) {
        return compareTo(fromVersion(other)) >= 0;
    }

    @Override
    public int compareTo(MigrationVersion other) {
        // Arrays.compare ranks a null array first, so LATEST, CURRENT and NEXT sort below all
        // numbered versions here, whereas Flyway ranks LATEST above them.
        return Arrays.compare(parts, other.parts);
    }

    @Override
    public String toString() {
        return version;
    }
}
