// Stand-in for the repository server's part: it runs Db2iProvider.
package com.ibm.team.repository.jdbcdriver.internal.db2i;

import com.ibm.team.repository.service.db.provider.IColumn;
import com.ibm.team.repository.service.db.provider.IJDBCLocation;
import com.ibm.team.repository.service.db.provider.IPrimaryKey;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.db.provider.IView;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.List;

public class Db2iExample {

	public static void main(String[] args) throws Exception {
		Db2iProvider provider = new Db2iProvider();
		IJDBCLocation location = provider.createLocationFromUrl(args[0]);
		System.out.println(location.getMaskedLocation());
		System.out.println(location.getUniqueLocation());
		Class.forName(provider.getDriverClassname());
		Connection connection = DriverManager.getConnection(provider.getConnectionURL(location.getJdbcString()),
				provider.dbConnectionProperties());
		connection.setAutoCommit(false);
		provider.prepareDbForInitialization(connection);
		String schemaName = provider.getSingleSchemaName();
		Table table = new Table("ITEM", new Column("ID", "INTEGER"), new Column("NAME", "VARCHAR(255)"));
		List<String> statements = provider.generateStatements(new Schema(schemaName, table, new View("ITEMV", "SELECT NAME FROM ITEM")));
		statements.addAll(provider.generateStatements(new PrimaryKey("ITEM", "ID")));
		for (String statement : statements) {
			System.out.println(statement);
		}
		provider.executeStatement(connection, String.format("DROP SCHEMA %s CASCADE", schemaName));
		System.out.println(String.format("Dropped %s; auto-commit %s", schemaName, connection.getAutoCommit()));
		connection.close();
	}
}

class Column implements IColumn {
	private String name, dbType;

	Column(String name, String dbType) {
		this.name = name;
		this.dbType = dbType;
	}

	public String getName() {
		return name;
	}

	public String getDbType() {
		return dbType;
	}
}

class Table implements ITable {
	private String name;
	private List<IColumn> columns;

	Table(String name, IColumn... columns) {
		this.name = name;
		this.columns = Arrays.asList(columns);
	}

	public String getName() {
		return name;
	}

	public List<IColumn> getColumns() {
		return columns;
	}
}

class View implements IView {
	private String name, query;

	View(String name, String query) {
		this.name = name;
		this.query = query;
	}

	public String getName() {
		return name;
	}

	public String getQuery() {
		return query;
	}
}

class PrimaryKey implements IPrimaryKey {
	private String tableName;
	private List<String> columnNames;

	PrimaryKey(String tableName, String... columnNames) {
		this.tableName = tableName;
		this.columnNames = Arrays.asList(columnNames);
	}

	public String getTableName() {
		return tableName;
	}

	public List<String> getColumnNames() {
		return columnNames;
	}
}

class Schema implements ISchema {
	private String name;
	private List<ITable> tables;
	private List<IView> views;

	Schema(String name, ITable table, IView view) {
		this.name = name;
		this.tables = Arrays.asList(table);
		this.views = Arrays.asList(view);
	}

	public String getName() {
		return name;
	}

	public List<ITable> getTables() {
		return tables;
	}

	public List<IView> getViews() {
		return views;
	}
}
