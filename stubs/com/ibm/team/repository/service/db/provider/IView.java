// Stand-in for the server's description of a view.
package com.ibm.team.repository.service.db.provider;

public interface IView {

	String getName();

	String getQuery();
}
