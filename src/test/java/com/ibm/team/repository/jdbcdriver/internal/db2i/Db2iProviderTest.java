/*
 * Tests Db2iProvider against fixed expectations for location parsing, database preparation, DDL
 * generation, schema dropping, read-only handling for large IN-list temp tables, and choosing
 * which views to drop. Three tests (initialization, dropSchema, largeInListTempTable) open a JDBC
 * connection using the provider's driver class name, URL and connection properties, and each
 * passes a different system name. The schema property is set once for the whole class.
 */
package com.ibm.team.repository.jdbcdriver.internal.db2i;

import static org.junit.Assert.*;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.db.provider.IJDBCLocation;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;

public class Db2iProviderTest {

	static {
		// This runs when the class loads, before the provider field is initialised; the lowercase
		// "repo" comes back as REPO in the assertions.
		System.setProperty(Db2iProvider.CONFIG_PROPERTY_DB_DB2I_SCHEMA_NAME, "repo");
	}

	private Db2iProvider provider = new Db2iProvider();

	/**
	 * Loading the driver class by name lets it register with DriverManager before the connection
	 * is requested.
	 */
	private Connection connect(String system) throws Exception {
		Class.forName(provider.getDriverClassname());
		return DriverManager.getConnection(provider.getConnectionURL("//" + system), provider.dbConnectionProperties());
	}

	@Test
	public void location() throws Exception {
		// The location names no schema, yet the unique and masked forms are expected to carry
		// :REPO from the property, while the JDBC string comes back unchanged.
		IJDBCLocation location = provider.createLocationFromUrl("//sys1;user=dbuser;password=secret;");
		assertEquals("db2i:/sys1:REPO;", location.getUniqueLocation());
		assertEquals("//sys1:REPO;user=dbuser;password=xxxxx;", location.getMaskedLocation());
		assertEquals("//sys1;user=dbuser;password=secret;", location.getJdbcString());
		try {
			// A location without a password entry is expected to be rejected; fail() runs only if
			// nothing is thrown.
			provider.createLocationFromUrl("//sys1;user=dbuser;");
			fail();
		} catch (TeamRepositoryException e) {
		}
	}

	@Test
	public void initialization() throws Exception {
		Connection connection = connect("INIT");
		provider.prepareDbForInitialization(connection);
		connection.createStatement().execute("CREATE TABLE T (ID INTEGER)");
		// The unqualified CREATE TABLE is expected to land in REPO, so preparation must make REPO
		// the current schema.
		assertTrue(connection.getMetaData().getTables(null, "REPO", "T", null).next());
		try {
			// Preparing a second connection to the same system is expected to throw once the first
			// preparation has run.
			provider.prepareDbForInitialization(connect("INIT"));
			fail();
		} catch (TeamRepositoryException e) {
		}
	}

	@Test
	public void ddl() {
		Table table = new Table("T", new Column("A", "varchar(9)"), new Column("B", "Char"), new Column("C", "CLOB"), new Column("D", "INT"));
		View view = new View("V", "SELECT A FROM T");
		// For a schema named S, the first statement is expected to be SET SCHEMA REPO rather than
		// CREATE SCHEMA S.
		assertEquals("SET SCHEMA REPO", provider.generateStatements(new Schema("S", table, view)).get(0));
		// The character columns (varchar, Char, CLOB) are expected to get CCSID 1208 and INT none,
		// and every statement list starts with SET SCHEMA REPO.
		assertEquals("[SET SCHEMA REPO, CREATE TABLE T (A varchar(9) CCSID 1208, B Char CCSID 1208, C CLOB CCSID 1208, D INT)]",
				provider.generateStatements(table).toString());
		assertEquals("[SET SCHEMA REPO, CREATE VIEW V AS SELECT A FROM T]", provider.generateStatements(view).toString());
		assertEquals("[SET SCHEMA REPO, ALTER TABLE T ADD PRIMARY KEY (A)]", provider.generateStatements(new PrimaryKey("T", "A")).toString());
	}

	@Test
	public void dropSchema() throws Exception {
		Connection connection = connect("DROP");
		// Auto-commit is turned off here so that the last assertion can check that a failed
		// executeStatement leaves it off.
		connection.setAutoCommit(false);
		provider.prepareDbForInitialization(connection);
		provider.executeStatement(connection, "DROP SCHEMA REPO CASCADE");
		assertFalse(connection.getMetaData().getSchemas(null, "REPO").next());
		try {
			// The second drop must fail because the schema no longer exists.
			provider.executeStatement(connection, "DROP SCHEMA REPO CASCADE");
			fail();
		} catch (Exception e) {
		}
		assertFalse(connection.getAutoCommit());
	}

	@Test
	public void largeInListTempTable() throws Exception {
		Connection connection = connect("INLIST");
		// When the connection starts read-only, prepare is expected to return true and clear the
		// flag, and resetting with true restores it.
		connection.setReadOnly(true);
		assertTrue(provider.prepareConnectionForLargeInListValueTempTable(connection));
		assertFalse(connection.isReadOnly());
		provider.resetConnectionForLargeInListValueTempTable(connection, true);
		assertTrue(connection.isReadOnly());
		connection.setReadOnly(false);
		// When the connection is already writable, prepare is expected to return false and leave
		// the flag unchanged.
		assertFalse(provider.prepareConnectionForLargeInListValueTempTable(connection));
		assertFalse(connection.isReadOnly());
	}

	@Test
	public void viewsToDrop() {
		assertFalse(provider.shouldDropView("REPO", "SYSVIEWS"));
		assertTrue(provider.shouldDropView("REPO", "ITEMV"));
	}
}
