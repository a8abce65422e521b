// Stand-in for the server's DB2 provider, the base of Db2iProvider.
package com.ibm.team.repository.jdbcdriver.internal.db2;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.db.provider.IColumn;
import com.ibm.team.repository.service.db.provider.IJDBCLocation;
import com.ibm.team.repository.service.db.provider.IPrimaryKey;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.db.provider.IView;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public abstract class Db2Provider {

	protected abstract String getDriverClassname();
	protected abstract String getConnectionURL(String location);
	protected abstract boolean shouldDropView(String schema, String view);
	protected abstract boolean supportsDeadlockMonitor(Connection conn);
	protected abstract boolean shouldCreateNewContentTablespace(Connection txConnection) throws TeamRepositoryException;
	protected abstract String getTablespaceForTable(ITable table);
	public abstract int getMaxSchemaNameLength();
	public abstract int getMaxTableNameLength();
	public abstract boolean useSingleSchema();
	public abstract boolean supportsBatchUpdatesWithRowCounts(Connection conn) throws SQLException;
	public abstract void collectStatistics(ISchema schema, Connection connection);
	public abstract void assertRequiredVersion(Connection connection) throws TeamRepositoryException;
	protected abstract void assertUTF8Encoding(Connection connection) throws TeamRepositoryException;
	protected abstract void updateDatabaseConfig(Connection connection, String key, int value) throws SQLException;
	protected abstract IJDBCLocation createLocationFromUrl(String location) throws TeamRepositoryException;
	protected abstract void assertCaseSensitivity(Connection connection) throws TeamRepositoryException;
	protected abstract void validateDatabasePageSize(Connection connection) throws TeamRepositoryException;
	public abstract Properties dbConnectionProperties();
	protected abstract boolean supportsTablespaces();
	protected abstract boolean supportsTempTablespaces();
	public abstract boolean prepareConnectionForLargeInListValueTempTable(Connection c) throws SQLException;
	public abstract void resetConnectionForLargeInListValueTempTable(Connection c, boolean isReadOnlyFlag) throws SQLException;
	public abstract String[] getLockTableQueries();

	protected boolean requiresColumnEncoding() {
		return false;
	}

	protected String getColumnEncodingToAppend(IColumn aCol) {
		return null;
	}

	protected String getStringConfigProperty(String name) {
		return System.getProperty(name);
	}

	public void prepareDbForInitialization(Connection connection) throws TeamRepositoryException {
		assertRequiredVersion(connection);
		assertUTF8Encoding(connection);
		assertCaseSensitivity(connection);
		validateDatabasePageSize(connection);
	}

	protected void executeStatement(Connection connection, String sql) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			statement.execute(sql);
		}
	}

	protected List<String> generateSchemaCreateStatements(ISchema schema) {
		return new ArrayList<String>(Arrays.asList(String.format("CREATE SCHEMA %s", schema.getName())));
	}

	protected List<String> generateStatements(ISchema schema) {
		List<String> results = generateSchemaCreateStatements(schema);
		for (ITable table : schema.getTables()) {
			results.addAll(generateStatements(table));
		}
		for (IView view : schema.getViews()) {
			results.addAll(generateStatements(view));
		}
		return results;
	}

	protected List<String> generateStatements(ITable table) {
		List<String> columns = new ArrayList<String>();
		for (IColumn column : table.getColumns()) {
			String encoding = requiresColumnEncoding() ? getColumnEncodingToAppend(column) : null;
			columns.add(column.getName() + " " + column.getDbType() + (encoding == null ? "" : " " + encoding));
		}
		String tablespace = getTablespaceForTable(table);
		return new ArrayList<String>(Arrays.asList(String.format("CREATE TABLE %s (%s)%s", table.getName(),
				String.join(", ", columns), tablespace == null ? "" : " IN " + tablespace)));
	}

	protected List<String> generateStatements(IView view) {
		return new ArrayList<String>(Arrays.asList(String.format("CREATE VIEW %s AS %s", view.getName(), view.getQuery())));
	}

	protected List<String> generateStatements(IPrimaryKey key) {
		return new ArrayList<String>(Arrays.asList(String.format("ALTER TABLE %s ADD PRIMARY KEY (%s)", key.getTableName(),
				String.join(", ", key.getColumnNames()))));
	}
}
