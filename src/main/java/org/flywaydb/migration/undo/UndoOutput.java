/*
 * Holds one undone migration's version, description, script path and execution time for an undo
 * result.
 */
package org.flywaydb.migration.undo;

import lombok.AllArgsConstructor;
import lombok.ToString;

@ToString
@AllArgsConstructor
public class UndoOutput {
    public String version;
    public String description;
    public String filepath;
    public int executionTime;
}
