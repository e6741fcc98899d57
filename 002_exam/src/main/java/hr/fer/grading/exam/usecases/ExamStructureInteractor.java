/*
 * Builds the on-disk layout of an exam from its configuration: a directory per version, and one
 * assigning project per exercise with a generated build.gradle and settings.gradle. It also makes
 * a results directory per version and adds includeBuild lines to the exam's own settings.gradle.
 * Project names and directories all come from ExamFileStructure, so every step agrees on where
 * exercise i of a version lives. The task calls the public methods in declaration order, and each
 * can be repeated: directories are created only if missing, and the generated Gradle files are
 * overwritten.
 */
package hr.fer.grading.exam.usecases;

import hr.fer.oop.grading.moodle.files.ExamConfiguration;
import hr.fer.oop.grading.moodle.files.ExamFileStructure;
import hr.fer.oop.grading.moodle.files.VersionConfiguration;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class ExamStructureInteractor {

	private ExamConfiguration examConfiguration;
	private List<VersionConfiguration> versionConfigurations;
	private Path basePath;

	public ExamStructureInteractor(Path basePath, ExamConfiguration examConfiguration, List<VersionConfiguration> versionConfigurations) {
		super();
		this.basePath = basePath;
		this.examConfiguration = examConfiguration;
		this.versionConfigurations = versionConfigurations;
	}

	public void createAssigningDirectoryStructure() throws IOException {
		for (VersionConfiguration config : versionConfigurations) {
			Files.createDirectories(basePath.resolve(config.name()));
		}
	}

	public void createAssigningProjects() throws IOException {
		ExamFileStructure fileStructure = new ExamFileStructure(examConfiguration, basePath);
		for (VersionConfiguration version : versionConfigurations) {
			// Exercises are numbered from 1 to noExercises inclusive; a version with zero
			// exercises gets no project.
			for (int i = 1; i <= version.noExercises(); i++) {
				String assigningProjectName = fileStructure.getAssigningProjectName(version, i);
				Path projectDirectory = fileStructure.getAssigningProjectDir(version, i);
				String studentProjectName = fileStructure.getStudentProjectName(version, i);
				String solutionPrefix = version.exerciseSolutionPrefix();
				createAssigningProject(assigningProjectName, studentProjectName, projectDirectory, solutionPrefix);
			}
		}
	}

	private void createAssigningProject(String assigningProjectName, String studentProjectName, Path projectDirectory, String solutionPrefix)
			throws IOException {
		// Created first because Files.writeString fails when the parent directory is missing.
		Files.createDirectories(projectDirectory);
		// Both files are written with the default options of Files.writeString, which create or
		// truncate, so hand edits to a generated file are lost on the next run.
		writeBuildGradle(studentProjectName, projectDirectory, solutionPrefix);
		writeSettingsGradle(assigningProjectName, projectDirectory);
	}

	private void writeSettingsGradle(String assigningProjectName, Path projectDirectory) throws IOException {
		String settingsGradleContent = String.format("""
				pluginManagement {
				  repositories {
				    gradlePluginPortal()
				    mavenCentral()
				    mavenLocal()
				  }
				}
				                    
				rootProject.name = '%s'
				""", assigningProjectName);
		Files.writeString(projectDirectory.resolve("settings.gradle"), settingsGradleContent);
	}

	private void writeBuildGradle(String studentProjectName, Path projectDirectory, String solutionPrefix) throws IOException {
		// The four placeholders are filled in order: the create-exercise plugin version, the
		// edgar-assertions version, the student project name and the solution prefix.
		String buildGradleContent = String.format("""
				plugins {
				  id 'hr.fer.grading.create-exercise' version '%s'
				}

				repositories {
				  mavenCentral()
				  mavenLocal()
				}

				dependencies {
				  testImplementation 'hr.fer.oop:edgar-assertions:%s'
				}

				exercise {
				  name = "%s"
				  solutionPrefix = "%s"
				}
				      
				java {
				  toolchain {
				      languageVersion.set(JavaLanguageVersion.of(17))
				  }
				}
				""", examConfiguration.pluginCreateExerciseVersion(), examConfiguration.pluginEdgarAssertionsVersion(), studentProjectName,
				solutionPrefix);
		Files.writeString(projectDirectory.resolve("build.gradle"), buildGradleContent);
	}

	public void createResultsDirectoryStructure() throws IOException {
		// resultsDir is resolved against the exam directory; Path.resolve returns it unchanged if
		// it is absolute.
		Path resultsDir = basePath.resolve(examConfiguration.resultsDir());
		for (VersionConfiguration config : versionConfigurations) {
			Files.createDirectories(resultsDir.resolve(config.name()));
		}
	}

	public void includeAssigningProjectsToExamProject() throws IOException {
		Path settingsGradle = basePath.resolve("settings.gradle");
		ExamFileStructure fileStructure = new ExamFileStructure(examConfiguration, basePath);
		// Emits one line per exercise not yet included, each ending in a newline. For example,
		// versions with 2 and 1 exercises give three lines. An empty list, or one whose lines are
		// all included already, appends a lone newline.
		List<String> included = Files.readAllLines(settingsGradle, StandardCharsets.UTF_8);
		// The +1 makes the range match the 1..noExercises loop in createAssigningProjects. The
		// filter compares whole lines, so an existing line that differs only in quotes, spacing or
		// path form is not recognised and is appended again.
		String includeBuild = versionConfigurations.stream()
				.flatMap(vc -> IntStream.range(1, vc.noExercises() + 1).mapToObj(no -> fileStructure.getAssigningProjectDir(vc, no)))
				.map(project -> "includeBuild '" + project + "'")
				.filter(line -> !included.contains(line))
				.collect(Collectors.joining("\n", "", "\n"));
		Files.writeString(settingsGradle, includeBuild, StandardCharsets.UTF_8, StandardOpenOption.APPEND);
	}
}
