// Stand-in for the server's description of a primary key.
package com.ibm.team.repository.service.db.provider;

import java.util.List;

public interface IPrimaryKey {

	String getTableName();

	List<String> getColumnNames();
}
