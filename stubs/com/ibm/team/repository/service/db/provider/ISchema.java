// Stand-in for the server's description of a schema.
package com.ibm.team.repository.service.db.provider;

import java.util.List;

public interface ISchema {

	String getName();

	List<ITable> getTables();

	List<IView> getViews();
}
