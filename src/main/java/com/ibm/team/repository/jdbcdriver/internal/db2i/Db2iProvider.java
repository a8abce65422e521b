/*
 * Adapts the DB2 provider to DB2 for IBM i, reached through the jdbc:as400 URL scheme and the
 * toolbox driver class. All repository objects live in one schema, named by the
 * db.db2i.schema.name property and upper-cased. Each generator for schema, table, key and view
 * output puts a SET SCHEMA statement first, so the unqualified DDL from the parent class lands
 * there. Initialization first creates that schema and switches to it. Schema drops are run under
 * autocommit, and tablespaces and the deadlock monitor are reported as unsupported. Location
 * strings are parsed by the inner ICLocation using the templates below.
 */
package com.ibm.team.repository.jdbcdriver.internal.db2i;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.jdbcdriver.internal.db2.Db2Provider;
import com.ibm.team.repository.service.db.provider.BasicJDBCLocation;
import com.ibm.team.repository.service.db.provider.IColumn;
import com.ibm.team.repository.service.db.provider.IJDBCLocation;
import com.ibm.team.repository.service.db.provider.IPrimaryKey;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.db.provider.IView;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Db2iProvider extends Db2Provider {

	/**
	 * Template used to parse a location string into its address, password and the pieces around
	 * them.
	 */
	private static final String PARSE_STRING_TEMPLATE = "${0}//${address};${1}password=${password};${2}";
	private static final String JDBC_STRING_TEMPLATE = null; 
	/**
	 * Identifies a repository by address plus the configured schema name, so two schemas on the
	 * same host count as different locations.
	 */
	private static final String UNIQUE_STRING_TEMPLATE = "db2i:/${address}:${dB2iSchemaName};";
	/**
	 * Same shape as the parse template, but the password is replaced by xxxxx so the string can be
	 * logged.
	 */
	private static final String MASKED_STRING_TEMPLATE = "${0}//${address}:${dB2iSchemaName};${1}password=xxxxx;${2}";
	
	static final String CHAR = "CHAR";
	static final String VARCHAR = "VARCHAR";
	static final String CLOB = "CLOB";
	static final String CCSID_1208 = "CCSID 1208";
	
	static final String CONFIG_PROPERTY_DB_DB2I_SCHEMA_NAME = "db.db2i.schema.name";
	
	public static final Log logger = LogFactory.getLog(Db2iProvider.class);

	@Override
	protected String getDriverClassname() {
		return "com.ibm.as400.access.AS400JDBCDriver";
	}
	
	@Override
	protected String getConnectionURL(String location)
	{
		// The location is appended as is, so a location of "myhost" becomes "jdbc:as400:myhost".
		return String.format("jdbc:as400:%s", location);
	}
	
	@Override
	public void prepareDbForInitialization(Connection connection)
			throws TeamRepositoryException {
		super.prepareDbForInitialization(connection);
		// i5
 		try {
 			// The parent preparation runs first, and then the configured schema is created and
 			// made current, so later unqualified statements on this connection resolve to it.
 			String singleSchemaName = getSingleSchemaName();
 			String statement = String.format("CREATE SCHEMA %s", singleSchemaName);
 			executeStatement(connection, statement);
			statement = String.format("SET SCHEMA %s", singleSchemaName);
			executeStatement(connection, statement);
		} catch (SQLException e) {
			throw new TeamRepositoryException(e);
		} 
	}
	
	@Override
	protected void executeStatement(Connection connection, String sql)
			throws SQLException {
		boolean switchAutoCommit = false;

		// Before a schema drop, a system command is run through QSYS.QCMDEXC. This recursive call
		// does not start with DROP SCHEMA, so it goes straight to the parent executor.
		if (sql.startsWith("DROP SCHEMA"))
		{
			String chgReply = "call QSYS.QCMDEXC('CHGJOB INQMSGRPY(*DFT)      ' , 0000000023.00000)";
			executeStatement(connection, chgReply);
			// Pending work is committed and autocommit is turned on for the drop. The flag records
			// the switch so the finally block can restore the connection only when it was changed
			// here.
			if (!connection.getAutoCommit()) {
				connection.commit();
				connection.setAutoCommit(true);
				switchAutoCommit = true;
			}
		}

		try {
			super.executeStatement(connection, sql);
		} finally {
			// Runs even if the drop fails, committing and returning the connection to manual
			// commit, which was its state before.
			if (switchAutoCommit) {
				connection.commit();
				connection.setAutoCommit(false);
			}
		}
	}

	@Override
	protected boolean shouldDropView(String schema, String view) {
		// System views are left in place
		return !view.startsWith("SYS");
	}
	
	@Override
	protected boolean supportsDeadlockMonitor(Connection conn)
	{
		return false;
	}
	
	@Override
	protected boolean shouldCreateNewContentTablespace(Connection txConnection) throws TeamRepositoryException
	{
		// Tablespaces are not supported on DB2i so do not even attempt to create a new content tablespace
		return false;
	} 

	
	@Override
	protected List<String> generateStatements(ISchema schema) {
		List<String> allStatements = new ArrayList<String>();
		// The prefix makes every statement the parent generates for the schema run in the single
		// configured schema.
		allStatements.add(String.format("SET SCHEMA %s", getSingleSchemaName()));
		allStatements.addAll(super.generateStatements(schema));		
		return allStatements;
	}
	
	@Override
	protected List<String> generateSchemaCreateStatements(ISchema schema) {
		List<String> results = super.generateSchemaCreateStatements(schema);
		//Need to add a set schema statement
		results.add(String.format("SET SCHEMA %s", schema.getName()));
		return results;
	}

	@Override
	protected String getTablespaceForTable(ITable table) 
	{
		// No tablespace is used on DB2i
		return null;
	}
	
	@Override
	public int getMaxSchemaNameLength() {
		// Schema and table names are both limited to 10 characters on this platform.
		return 10;
	}

	@Override
	public int getMaxTableNameLength() {
		return 10;
	}
	
	public String getSingleSchemaName() {
		// Upper-cased so it matches the name that CREATE SCHEMA and SET SCHEMA use. For example,
		// "jazz" gives "JAZZ".
		String result = getStringConfigProperty(CONFIG_PROPERTY_DB_DB2I_SCHEMA_NAME);
		return result.toUpperCase();
	}

	@Override
	public boolean useSingleSchema() {
		return true;
	}

	@Override
	public boolean supportsBatchUpdatesWithRowCounts(Connection conn) throws SQLException
		{
		return false;
	}

	@Override
	public void collectStatistics(ISchema schema, Connection connection) {
		/* TODO: properly implement this */
	}

	@Override
	public void assertRequiredVersion(Connection connection)
			throws TeamRepositoryException {
		/* TODO: implement this */

	}

	protected boolean requiresColumnEncoding()
	{
		return true;
	}
	
	/**
	 * Returns the clause to append to a text column's type. The type is upper-cased first, so
	 * "varchar(64)" and "VARCHAR(64)" both get CCSID 1208, while "BIGINT" gets null. The CHAR
	 * prefix test also matches types such as CHARACTER.
	 */
	protected String getColumnEncodingToAppend(IColumn aCol)
	{
		String colDbType = aCol.getDbType().toUpperCase();
		if (colDbType.startsWith(VARCHAR) || colDbType.startsWith(CLOB) || colDbType.startsWith(CHAR)) {
			return CCSID_1208;
		}
		return null;
	}
	
	@Override
	protected void assertUTF8Encoding(Connection connection)
			throws TeamRepositoryException {
		/* TODO: properly implement this */
	}

	@Override
	protected void updateDatabaseConfig(Connection connection, String key,
			int value) throws SQLException {
		/* TODO: properly implement this */

	}

	@Override
	protected IJDBCLocation createLocationFromUrl(String location)
			throws TeamRepositoryException {
		return new ICLocation(location, PARSE_STRING_TEMPLATE,
				JDBC_STRING_TEMPLATE, UNIQUE_STRING_TEMPLATE,
				MASKED_STRING_TEMPLATE);
	}

	/**
	 * A non-static inner class, so each instance reads the schema name from its enclosing
	 * provider's configuration.
	 */
	public class ICLocation extends BasicJDBCLocation {
		public ICLocation() {
			super();
		}

		public ICLocation(String locationString,
				String parsingTemplate, String jdbcStringTemplate,
				String uniqueLocationTemplate, String maskedLocationTemplate)
				throws TeamRepositoryException {
			super(locationString, parsingTemplate, jdbcStringTemplate,
					uniqueLocationTemplate, maskedLocationTemplate);
		}
		
		public String getDB2iSchemaName()
		{
			return Db2iProvider.this.getSingleSchemaName();
		}
	}

	@Override
	protected void assertCaseSensitivity(Connection connection)
			throws TeamRepositoryException {
	}

	@Override
	protected void validateDatabasePageSize(Connection connection)
			throws TeamRepositoryException {
		/* TODO: properly implement this */
	}

	@Override
	public Properties dbConnectionProperties() {
		/* TODO: properly implement this */
		return new Properties();
	}

	@Override
	protected boolean supportsTablespaces() {
		return false;
	}

	@Override
	protected boolean supportsTempTablespaces() {
		return false;
	}

	@Override
	public boolean prepareConnectionForLargeInListValueTempTable(Connection c)
			throws SQLException {
		// Returns the original read-only flag for resetConnectionForLargeInListValueTempTable.
		// Work is committed before the flag changes, so the temp table can be written on a
		// connection that was read-only.
		boolean isReadOnlyFlag = c.isReadOnly();
		if (isReadOnlyFlag) {
			c.commit();
	        c.setReadOnly(false);    
		}
        return isReadOnlyFlag;
	}
	
	@Override
	public void resetConnectionForLargeInListValueTempTable(Connection c, boolean isReadOnlyFlag)
			throws SQLException {
		// Only a connection that was read-only before preparation is changed. It is committed and
		// set read-only again, and connections that were writable are left alone.
		if (isReadOnlyFlag) {
			c.commit();
			c.setReadOnly(isReadOnlyFlag);
		}
	}
	
	@Override
	public String[] getLockTableQueries() {
		/* TODO: properly implement this */
		return new String[] {};
	}

	@Override
	protected List<String> generateStatements(IPrimaryKey key) {
		List<String> allStatements = new ArrayList<String>();
		// The same SET SCHEMA prefix is used for keys, tables and views. Each of these lists can
		// therefore be run alone and still target the configured schema.
		allStatements.add(String.format("SET SCHEMA %s", getSingleSchemaName()));
		allStatements.addAll(super.generateStatements(key));
		return allStatements;
	}
	
	@Override
	protected List<String> generateStatements(ITable table) {
		List<String> allStatements = new ArrayList<String>();
		allStatements.add(String.format("SET SCHEMA %s", getSingleSchemaName()));
		allStatements.addAll(super.generateStatements(table));
		return allStatements;
	}

	@Override
	protected List<String> generateStatements(IView view) {
		List<String> allStatements = new ArrayList<String>();
		allStatements.add(String.format("SET SCHEMA %s", getSingleSchemaName()));
		allStatements.addAll(super.generateStatements(view));
		return allStatements;
	}
}
