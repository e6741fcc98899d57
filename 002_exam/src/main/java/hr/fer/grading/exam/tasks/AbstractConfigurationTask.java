/*
 * Base for exam tasks that need the exam configuration. It puts them in the exam group. When a
 * subclass action calls initConfiguration, it reads all Gradle project properties through
 * ExamPropertiesLoader into two protected fields, which the subclass then passes to an interactor.
 */
package hr.fer.grading.exam.tasks;

import hr.fer.oop.grading.moodle.files.ExamConfiguration;
import hr.fer.oop.grading.moodle.files.ExamPropertiesLoader;
import hr.fer.oop.grading.moodle.files.VersionConfiguration;

import java.util.List;
import java.util.Map;

import org.gradle.api.DefaultTask;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractConfigurationTask extends DefaultTask {

	private Logger           log = LoggerFactory.getLogger(getClass());
	/**
	 * Null until initConfiguration runs; subclasses must call it before using either field.
	 */
	protected ExamConfiguration   examConfiguration;
	protected List<VersionConfiguration> versionConfigurations;

	public AbstractConfigurationTask() {
		setGroup("exam");
	}

	@SuppressWarnings("unchecked")
	protected void initConfiguration() {
		Map<String, String> properties = (Map<String, String>) getProject().getProperties();
		parseConfiguration(properties);
	}

	protected void parseConfiguration(Map<String, String> properties) {
		ExamPropertiesLoader loader = new ExamPropertiesLoader();
		loader.setKeyPrefix("hr.fer.exam.");
		loader.parseConfiguration(properties);
		examConfiguration = loader.getExamConfiguration();
		log.info("\tLoaded Exam Configuration: {}", examConfiguration);
		versionConfigurations = loader.getVersionConfigurations();
		log.info("\tLoaded Exam Version Configurations: {}", versionConfigurations);
	}
}
