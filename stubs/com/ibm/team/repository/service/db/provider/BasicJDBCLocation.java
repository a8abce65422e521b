// Stand-in for the server's location: it parses a location string and fills templates from it.
package com.ibm.team.repository.service.db.provider;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BasicJDBCLocation implements IJDBCLocation {

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{(\\w+)\\}");

	private String locationString;
	private String jdbcStringTemplate;
	private String uniqueLocationTemplate;
	private String maskedLocationTemplate;
	private Map<String, String> values = new HashMap<String, String>();

	public BasicJDBCLocation() {
	}

	public BasicJDBCLocation(String locationString, String parsingTemplate, String jdbcStringTemplate,
			String uniqueLocationTemplate, String maskedLocationTemplate) throws TeamRepositoryException {
		this.locationString = locationString;
		this.jdbcStringTemplate = jdbcStringTemplate;
		this.uniqueLocationTemplate = uniqueLocationTemplate;
		this.maskedLocationTemplate = maskedLocationTemplate;
		// Each variable ends the quoted text before it and quotes the text after it.
		String regex = VARIABLE.matcher(Pattern.quote(parsingTemplate)).replaceAll("\\\\E(.*?)\\\\Q");
		Matcher location = Pattern.compile(regex).matcher(locationString);
		if (!location.matches()) {
			throw new TeamRepositoryException(String.format("Location %s does not match %s", locationString, parsingTemplate));
		}
		Matcher variable = VARIABLE.matcher(parsingTemplate);
		for (int i = 1; variable.find(); i++) {
			values.put(variable.group(1), location.group(i));
		}
	}

	public String getJdbcString() {
		return jdbcStringTemplate == null ? locationString : fill(jdbcStringTemplate);
	}

	public String getUniqueLocation() {
		return fill(uniqueLocationTemplate);
	}

	public String getMaskedLocation() {
		return fill(maskedLocationTemplate);
	}

	private String fill(String template) {
		StringBuilder result = new StringBuilder();
		Matcher variable = VARIABLE.matcher(template);
		while (variable.find()) {
			String name = variable.group(1);
			String value = values.get(name);
			try {
				if (value == null) {
					value = (String) getClass().getMethod("get" + name.substring(0, 1).toUpperCase() + name.substring(1)).invoke(this);
				}
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
			variable.appendReplacement(result, Matcher.quoteReplacement(value));
		}
		variable.appendTail(result);
		return result.toString();
	}
}
