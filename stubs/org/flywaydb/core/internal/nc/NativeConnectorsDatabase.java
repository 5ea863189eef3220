// Stand-in for the host engine.
package org.flywaydb.core.internal.nc;

import java.sql.*;
import java.util.*;
import java.util.stream.Stream;

import lombok.*;
import org.flywaydb.core.api.configuration.Configuration;

@Getter
public class NativeConnectorsDatabase {
    private final Connection connection;
    private final String currentSchema;
    private final String name;
    private final String databaseType;
    private final String quote;
    private final MetaData databaseMetaData;

    @SneakyThrows
    public NativeConnectorsDatabase(Configuration configuration) {
        connection = DriverManager.getConnection(configuration.getUrl(), configuration.getUser(),
            configuration.getPassword());
        if (configuration.getSchemas().length > 0) {
            connection.setSchema(configuration.getSchemas()[0]);
        }
        currentSchema = connection.getSchema();
        name = databaseType = connection.getMetaData().getDatabaseProductName();
        quote = connection.getMetaData().getIdentifierQuoteString();
        databaseMetaData = new MetaData(connection.getCatalog(), ConnectionType.JDBC);
    }

    public enum ConnectionType { API, JDBC, EXECUTABLE }

    public record MetaData(String databaseName, ConnectionType connectionType) {
    }

    public String doQuote(String identifier) {
        return quote + identifier + quote;
    }

    public String quoteTable(String table) {
        return doQuote(getCurrentSchema()) + "." + doQuote(table);
    }

    @SneakyThrows
    private boolean hasTables(String schema, String table) {
        try (ResultSet tables = connection.getMetaData().getTables(null, schema, table, null)) {
            return tables.next();
        }
    }

    public boolean schemaHistoryTableExists(String table) {
        return hasTables(getCurrentSchema(), table);
    }

    public boolean allSchemasEmpty(String[] schemas) {
        return Stream.of(schemas).noneMatch(x -> hasTables(x, "%"));
    }

    @SneakyThrows
    public SchemaHistoryModel getSchemaHistoryModel(String table) {
        List<SchemaHistoryModel.Item> items = new ArrayList<>();
        if (schemaHistoryTableExists(table)) {
            ResultSet rows = connection.createStatement().executeQuery("SELECT installed_rank, version, description,"
                + " type, success FROM " + quoteTable(table) + " ORDER BY installed_rank");
            while (rows.next()) {
                items.add(new SchemaHistoryModel.Item(rows.getInt(1), rows.getString(2), rows.getString(3),
                    rows.getString(4), rows.getBoolean(5)));
            }
        }
        return new SchemaHistoryModel(items);
    }

    @SneakyThrows
    public void close() {
        connection.close();
    }
}
