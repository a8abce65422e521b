// Stand-in for the server's description of a database location.
package com.ibm.team.repository.service.db.provider;

public interface IJDBCLocation {

	String getJdbcString();

	String getUniqueLocation();

	String getMaskedLocation();
}
