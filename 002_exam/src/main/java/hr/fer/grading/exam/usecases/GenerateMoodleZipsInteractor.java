/*
 * Gathers the exercise zips of every version into moodle/version under the exam directory, one
 * file per exercise, keeping each zip's file name. The zip locations come from ExamFileStructure.
 */
package hr.fer.grading.exam.usecases;

import hr.fer.oop.grading.moodle.files.ExamConfiguration;
import hr.fer.oop.grading.moodle.files.ExamFileStructure;
import hr.fer.oop.grading.moodle.files.VersionConfiguration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class GenerateMoodleZipsInteractor {

	private Path basePath;
	private List<VersionConfiguration> versionConfigurations;
	private ExamConfiguration examConfig;

	public GenerateMoodleZipsInteractor(Path basePath, ExamConfiguration examConfig, List<VersionConfiguration> versionConfigurations) {
		super();
		this.basePath = basePath;
		this.examConfig = examConfig;
		this.versionConfigurations = versionConfigurations;

	}

	public void createMoodleDirectoryStructure() throws IOException {
		for (VersionConfiguration version : versionConfigurations) {
			Files.createDirectories(basePath.resolve("moodle").resolve(version.name()));
		}
	}

	public void copyExerciseZips() throws IOException {
		ExamFileStructure structure = new ExamFileStructure(examConfig, basePath);
		for (VersionConfiguration version : versionConfigurations) {
			for (int i = 1; i <= version.noExercises(); i++) {
				Path sourceZipPath = structure.getAssigningProjectExerciseZipPath(version, i);
				// Files.copy is called without options. It throws FileAlreadyExistsException if
				// the zip is already there from an earlier run, and NoSuchFileException if the
				// source zip or the moodle version directory is missing.
				Files.copy(sourceZipPath, basePath.resolve("moodle").resolve(version.name()).resolve(sourceZipPath.getFileName()));
			}
		}
	}
}
