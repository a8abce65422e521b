// Stand-in for the DB2 for i JDBC driver: it hands jdbc:as400://SYSTEM;... on to HSQLDB.
package com.ibm.as400.access;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.hsqldb.jdbc.JDBCDriver;

public class AS400JDBCDriver extends JDBCDriver {

	static {
		try {
			DriverManager.registerDriver(new AS400JDBCDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:as400:");
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String system = url.replaceFirst("jdbc:as400:(//)?", "").split(";")[0];
		Connection connection = super.connect(String.format("jdbc:hsqldb:mem:%s;sql.syntax_db2=true", system), info);
		if (!connection.getMetaData().getSchemas(null, "QSYS").next()) {
			try (Statement statement = connection.createStatement()) {
				statement.execute("CREATE SCHEMA QSYS");
				// This procedure ignores its command and does nothing, whereas QCMDEXC on IBM i
				// runs the command it is given.
				statement.execute("CREATE PROCEDURE QSYS.QCMDEXC(IN COMMAND VARCHAR(32000), IN LENGTH DECIMAL(15, 5)) BEGIN ATOMIC DECLARE X INT; SET X = 0; END");
			}
		}
		return connection;
	}
}
