/*
 * Stand-in for the maker's Moodle grading library, which no registry serves.
 */
package hr.fer.oop.grading.moodle.files;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the exam's keys, each under the key prefix; versions lists the versions' names, separated
 * by commas.
 */
public class ExamPropertiesLoader {

	private String keyPrefix = "";
	private ExamConfiguration examConfiguration;
	private List<VersionConfiguration> versionConfigurations;

	public void setKeyPrefix(String keyPrefix) {
		this.keyPrefix = keyPrefix;
	}

	/** Reads only keys under the prefix, so other values need not be strings. */
	public void parseConfiguration(Map<String, String> properties) {
		examConfiguration = new ExamConfiguration(get(properties, "examPrefix"), get(properties, "resultsDir"),
				get(properties, "pluginCreateExerciseVersion"), get(properties, "pluginEdgarAssertionsVersion"));
		versionConfigurations = new ArrayList<>();
		for (String name : get(properties, "versions").split(",")) {
			String version = "version." + name.trim() + ".";
			versionConfigurations.add(new VersionConfiguration(name.trim(),
					Integer.parseInt(get(properties, version + "noExercises")), get(properties, version + "exerciseSolutionPrefix")));
		}
	}

	private String get(Map<String, String> properties, String key) {
		Object value = properties.get(keyPrefix + key);
		if (value == null) {
			throw new IllegalArgumentException("Missing exam property: " + keyPrefix + key);
		}
		return value.toString().trim();
	}

	public ExamConfiguration getExamConfiguration() {
		return examConfiguration;
	}

	public List<VersionConfiguration> getVersionConfigurations() {
		return versionConfigurations;
	}
}
