/*
 * Stand-in for the maker's Moodle grading library, which no registry serves.
 */
package hr.fer.oop.grading.moodle.files;

import java.nio.file.Path;

/**
 * Names and places the exam's projects: exercise i of version v is the student project
 * {@code <examPrefix>_<v>_<i>}, made by the assigning project {@code <v>/<student project>_assigning}.
 */
public class ExamFileStructure {

	private final ExamConfiguration examConfiguration;
	private final Path basePath;

	public ExamFileStructure(ExamConfiguration examConfiguration, Path basePath) {
		this.examConfiguration = examConfiguration;
		this.basePath = basePath;
	}

	public String getStudentProjectName(VersionConfiguration version, int exercise) {
		return examConfiguration.examPrefix() + "_" + version.name() + "_" + exercise;
	}

	public String getAssigningProjectName(VersionConfiguration version, int exercise) {
		return getStudentProjectName(version, exercise) + "_assigning";
	}

	public Path getAssigningProjectDir(VersionConfiguration version, int exercise) {
		return basePath.resolve(version.name()).resolve(getAssigningProjectName(version, exercise));
	}

	/** Where generateExercise writes the student project. */
	public Path getAssigningProjectExerciseProjectPath(VersionConfiguration version, int exercise) {
		return getAssigningProjectDir(version, exercise).resolve("build").resolve("exercise")
				.resolve(getStudentProjectName(version, exercise));
	}

	/** Where generateExerciseZip writes the student project's zip. */
	public Path getAssigningProjectExerciseZipPath(VersionConfiguration version, int exercise) {
		Path project = getAssigningProjectExerciseProjectPath(version, exercise);
		return project.resolveSibling(project.getFileName() + ".zip");
	}
}
