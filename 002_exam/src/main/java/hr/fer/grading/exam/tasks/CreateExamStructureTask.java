/*
 * Task action that loads the configuration and builds the exam layout under the project directory
 * through ExamStructureInteractor.
 */
package hr.fer.grading.exam.tasks;

import hr.fer.grading.exam.usecases.ExamStructureInteractor;

import java.io.IOException;

import org.gradle.api.tasks.TaskAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateExamStructureTask extends AbstractConfigurationTask {

	private Logger log = LoggerFactory.getLogger(getClass());

	public CreateExamStructureTask() {
		setDescription("Creates directory structure based on configuration in gradle.properties");
	}
	
	@TaskAction
	public void createExamStructure() throws IOException {
		log.info("\tRunning task createExamStructure");

		initConfiguration();
		ExamStructureInteractor interactor = new ExamStructureInteractor(getProject().getProjectDir().toPath(), examConfiguration, versionConfigurations);		
		// The steps run in this order. The last one reads the existing settings.gradle in the
		// project directory and fails if that file is absent.
		interactor.createAssigningDirectoryStructure();
		interactor.createAssigningProjects();
		interactor.createResultsDirectoryStructure();
		// This appends to settings.gradle only the includeBuild lines it does not have yet.
		interactor.includeAssigningProjectsToExamProject();
	}
}
