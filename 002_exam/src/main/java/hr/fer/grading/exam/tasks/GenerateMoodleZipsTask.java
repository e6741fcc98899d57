/*
 * Task action that loads the configuration and copies each exercise zip into a moodle directory
 * per version. The plugin makes it run after each included build's generateExerciseZip task.
 */
package hr.fer.grading.exam.tasks;

import hr.fer.grading.exam.usecases.GenerateMoodleZipsInteractor;

import java.io.IOException;

import org.gradle.api.tasks.TaskAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenerateMoodleZipsTask extends AbstractConfigurationTask {

	Logger log = LoggerFactory.getLogger(getClass());

	public GenerateMoodleZipsTask() {
		setDescription("Creates directory structure for moodle uploading.");
	}

	@TaskAction
	public void generateMoodleZips() throws IOException {
		log.info("\tRunning task createExamStructure");

		initConfiguration();

		GenerateMoodleZipsInteractor interactor = new GenerateMoodleZipsInteractor(getProject().getProjectDir().toPath(), examConfiguration,
				versionConfigurations);
		// Directories come first because copyExerciseZips does not create missing parent
		// directories.
		interactor.createMoodleDirectoryStructure();
		interactor.copyExerciseZips();
	}
}
