// Stand-in for the host engine.
package org.flywaydb.core;

public class ProgressLoggerEmpty implements ProgressLogger {
}
