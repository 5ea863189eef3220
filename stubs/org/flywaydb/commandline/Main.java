// Stand-in for the host engine: its command line.
package org.flywaydb.commandline;

import java.util.ServiceLoader;
import java.util.stream.Stream;

import org.flywaydb.core.api.*;
import org.flywaydb.core.api.configuration.Configuration;
import org.flywaydb.core.extensibility.VerbExtension;

public final class Main {
    public static void main(String[] args) {
        try {
            System.out.println(run(args));
        } catch (FlywayException e) {
            System.err.println("ERROR: " + e.getMessage());
            System.exit(1);
        }
    }

    public static Object run(String[] args) {
        Configuration configuration = new Configuration();
        for (int i = 1; i < args.length; i++) {
            String value = args[i].substring(args[i].indexOf('=') + 1);
            switch (args[i].split("=")[0]) {
                case "-url" -> configuration.setUrl(value);
                case "-user" -> configuration.setUser(value);
                case "-password" -> configuration.setPassword(value);
                case "-locations" -> configuration.setLocations(value.split(","));
                case "-schemas" -> configuration.setSchemas(value.split(","));
                case "-table" -> configuration.setTable(value);
                case "-target" -> configuration.setTarget(MigrationVersion.fromVersion(value));
                case "-cherryPick" -> configuration.setCherryPick(
                    Stream.of(value.split(",")).map(MigrationVersion::fromVersion).toArray(MigrationVersion[]::new));
                default -> throw new FlywayException("Unknown option: " + args[i]);
            }
        }
        // Only args[0] is the verb, and verbs are found only among VerbExtension services, so
        // migrate is unknown here, whereas Flyway's command line runs its built-in verbs itself.
        String verb = args.length > 0 ? args[0] : "";
        return ServiceLoader.load(VerbExtension.class).stream().map(ServiceLoader.Provider::get)
            .filter(x -> x.handlesVerb(verb)).findFirst()
            .orElseThrow(() -> new FlywayException("Unknown verb: " + verb)).executeVerb(configuration);
    }
}
