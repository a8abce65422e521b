// Stand-in for the server's description of a column.
package com.ibm.team.repository.service.db.provider;

public interface IColumn {

	String getName();

	String getDbType();
}
