// Stand-in for the server's description of a table.
package com.ibm.team.repository.service.db.provider;

import java.util.List;

public interface ITable {

	String getName();

	List<IColumn> getColumns();
}
