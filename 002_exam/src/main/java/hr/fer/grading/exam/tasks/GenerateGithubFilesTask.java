/*
 * Task action that loads the configuration and exports each exercise project, both plain and with
 * solution sources, into a github directory through GenerateGithubFilesInteractor. The plugin
 * makes it run after each included build's generateExercise task.
 */
package hr.fer.grading.exam.tasks;

import hr.fer.grading.exam.usecases.GenerateGithubFilesInteractor;

import java.io.IOException;

import org.gradle.api.tasks.TaskAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenerateGithubFilesTask extends AbstractConfigurationTask {

	private Logger log = LoggerFactory.getLogger(getClass());

	public GenerateGithubFilesTask() {
		setDescription("Creates projects (exercises and solutions) for upload to github");
	}

	@TaskAction
	public void generateGithubFiles() throws IOException {
		log.info("\tRunning task createExamStructure");

		initConfiguration();

		GenerateGithubFilesInteractor interactor = new GenerateGithubFilesInteractor(getProject().getProjectDir().toPath(), examConfiguration,
				versionConfigurations);
		interactor.createGithubDirectoryStructure();
		interactor.copyExercises();
		interactor.copySolutions();
	}
}
