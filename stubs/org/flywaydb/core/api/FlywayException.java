// Stand-in for the host engine.
package org.flywaydb.core.api;

import lombok.experimental.StandardException;

@StandardException
public class FlywayException extends RuntimeException {
}
