/*
 * Exports the exam's exercise projects into a github tree under the exam directory, laid out as
 * github/examPrefix/version. copyExercises puts each exercise project there unchanged.
 * copySolutions puts a second copy under solved and swaps its src/main/java for the assigning
 * project's own sources. Copying merges into existing targets and overwrites files of the same
 * name.
 */
package hr.fer.grading.exam.usecases;

import hr.fer.oop.grading.moodle.files.ExamConfiguration;
import hr.fer.oop.grading.moodle.files.ExamFileStructure;
import hr.fer.oop.grading.moodle.files.VersionConfiguration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

public class GenerateGithubFilesInteractor {

	private Path                         rootPath;
	private ExamConfiguration            examConfig;
	private List<VersionConfiguration>   versionConfigurations;

	public GenerateGithubFilesInteractor(Path rootPath, ExamConfiguration examConfig, List<VersionConfiguration> versionConfigurations) {
		super();
		this.rootPath = rootPath;
		this.examConfig = examConfig;
		this.versionConfigurations = versionConfigurations;
	}

	public void createGithubDirectoryStructure() throws IOException {
		for (VersionConfiguration version : versionConfigurations) {
			// createDirectories also makes the github, prefix and version levels, and does nothing
			// where they already exist.
			Files.createDirectories(rootPath.resolve("github").resolve(examConfig.examPrefix()).resolve(version.name()).resolve("solved"));
		}
	}

	public void copyExercises() throws IOException {
		ExamFileStructure structure = new ExamFileStructure(examConfig, rootPath);
		for (VersionConfiguration version : versionConfigurations) {
			for (int i = 1; i <= version.noExercises(); i++) {
				Path srcPath = structure.getAssigningProjectExerciseProjectPath(version, i);
				Path destPath = rootPath.resolve("github").resolve(examConfig.examPrefix()).resolve(version.name());
				copyDirectoryToDirectory(srcPath, destPath);
			}
		}
	}

	public void copySolutions() throws IOException {
		ExamFileStructure structure = new ExamFileStructure(examConfig, rootPath);
		for (VersionConfiguration version : versionConfigurations) {
			for (int i = 1; i <= version.noExercises(); i++) {
				Path srcPath = structure.getAssigningProjectExerciseProjectPath(version, i);
				Path destPath = rootPath.resolve("github").resolve(examConfig.examPrefix()).resolve(version.name()).resolve("solved");
				copyDirectoryToDirectory(srcPath, destPath);

				// Example: exercise project directory ex1 of version A with prefix P is copied to
				// github/P/A/solved/ex1, and its sources then sit at
				// github/P/A/solved/ex1/src/main/java.
				Path projectName = srcPath.getFileName();
				Path solvedSource = destPath.resolve(projectName).resolve("src").resolve("main");

				// Deleted before the copy because copyDirectory only adds and overwrites; without
				// this, files in the exercise copy that the solution lacks would remain.
				deleteDirectory(solvedSource.resolve("java"));

				// These solution sources must exist, or Files.copy throws NoSuchFileException.
				Path srcSolutionPath = structure.getAssigningProjectDir(version, i).resolve("src").resolve("main").resolve("java");
				Path destSolutionPath = solvedSource.resolve("java");
				copyDirectory(srcSolutionPath, destSolutionPath);

			}
		}
	}

	private void deleteDirectory(Path dir) throws IOException {
		if (Files.exists(dir)) {
			// Emptied first because Files.delete throws DirectoryNotEmptyException on a directory
			// that still has entries.
			cleanDirectory(dir);
			Files.delete(dir);
		}
	}

	private void cleanDirectory(Path dir) throws IOException {
		if (!Files.exists(dir)) {
			return;
		}
		List<Path> files = list(dir);
		for (Path file : files) {
			// Depth first: a subdirectory is emptied before it is deleted.
			if (Files.isDirectory(file)) {
				cleanDirectory(file);
				Files.delete(file);
			} else {
				Files.delete(file);
			}
		}
	}

	/** The directory's entries; the listing is closed before they are returned. */
	private List<Path> list(Path dir) throws IOException {
		try (Stream<Path> entries = Files.list(dir)) {
			return entries.toList();
		}
	}

	private void copyDirectoryToDirectory(Path source, Path targetDir) throws IOException {
		Path target = targetDir.resolve(source.getFileName());
		copyDirectory(source, target);
	}

	private void copyDirectory(Path source, Path target) throws IOException {
		if (Files.isDirectory(source)) {
			if (Files.notExists(target)) {
				Files.createDirectories(target);
			}
			List<Path> files = list(source);
			for (Path path : files) {
				// For a direct child, relativize gives just its file name, so the entry lands
				// under the same name in target.
				copyDirectory(path, target.resolve(source.relativize(path)));
			}

		} else {
			Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
		}
	}

}
