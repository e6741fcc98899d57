/*
 * Task action that loads the configuration and hands grading to GenerateAllResultsInteractor.
 */
package hr.fer.grading.exam.tasks;

import hr.fer.grading.exam.usecases.GenerateAllResultsInteractor;

import java.io.IOException;

import org.gradle.api.tasks.TaskAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenerateAllResultsTask extends AbstractConfigurationTask {

	Logger log = LoggerFactory.getLogger(getClass());

	public GenerateAllResultsTask() {
		setDescription("Grade all students' solutions.");
	}

	@TaskAction
	public void gradeAllSolutions() throws IOException {
		log.info("\tRunning task generateAllResults");

		// Called before the interactor is built, so the two configuration fields are no longer
		// null.
		initConfiguration();

		GenerateAllResultsInteractor interactor = new GenerateAllResultsInteractor(getProject().getProjectDir().toPath(), examConfiguration,
				versionConfigurations);
		interactor.gradeAllResults();
	}
}
