// Stand-in for the repository server's checked exception.
package com.ibm.team.repository.common;

public class TeamRepositoryException extends Exception {

	public TeamRepositoryException(String message) {
		super(message);
	}

	public TeamRepositoryException(Throwable cause) {
		super(cause);
	}
}
