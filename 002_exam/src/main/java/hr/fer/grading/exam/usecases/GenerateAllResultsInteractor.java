/*
 * Hands grading to App, which is given only the exam project directory. Each call builds a fresh
 * App and runs it, and any IOException reaches the calling task.
 */
package hr.fer.grading.exam.usecases;

import hr.fer.oop.grading.moodle.App;
import hr.fer.oop.grading.moodle.files.ExamConfiguration;
import hr.fer.oop.grading.moodle.files.VersionConfiguration;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

public class GenerateAllResultsInteractor {

	private Path basePath;
	private List<VersionConfiguration> versionConfigurations;
	private ExamConfiguration examConfig;

	public GenerateAllResultsInteractor(Path basePath, ExamConfiguration examConfig, List<VersionConfiguration> versionConfigurations) {
		super();
		this.basePath = basePath;
		this.examConfig = examConfig;
		this.versionConfigurations = versionConfigurations;
	}

	public void gradeAllResults() throws IOException {
		App app = new App(basePath);
		app.run();
	}
}
