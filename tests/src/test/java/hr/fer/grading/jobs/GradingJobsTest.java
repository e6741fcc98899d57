/*
 * Covers the grading plugin in a student project, hw01, whose solution prefix is ivan. In that
 * project mul returns a + b, so only the multiplication group fails. One test checks what grade
 * prints and saves. The other checks what createSubmission packs, both before and after grading.
 */
package hr.fer.grading.jobs;

import static hr.fer.grading.jobs.StandIn.entries;
import static hr.fer.grading.jobs.StandIn.gradle;
import static hr.fer.grading.jobs.StandIn.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of hr.fer.grading in a student's project whose mul is wrong. */
class GradingJobsTest {

	@TempDir
	Path project;

	private void writeStudentProject() throws Exception {
		write(project.resolve("settings.gradle"), "rootProject.name = 'hw01'\n");
		write(project.resolve("build.gradle"), """
				plugins {
				  id 'java'
				  id 'hr.fer.grading' version '0.14.0'
				}

				repositories {
				  mavenLocal()
				  mavenCentral()
				}

				grading {
				  solutionPrefix = "ivan"
				}
				""");
		// Addition is right and multiplication is wrong, so only the 70-percent group is
		// subtracted: 100 - 70 gives 30%.
		StandIn.writeCalc(project.resolve("src/main/java"), "a + b", "a + b");
		StandIn.writeTests(project);
	}

	@Test
	void gradePrintsAndKeepsTheScoreOfTheMatrix() throws Exception {
		writeStudentProject();
		String output = gradle(project, "grade");

		assertTrue(output.contains("Multiplication is wrong\nScore: 30%"), output);
		assertFalse(output.contains("Addition is wrong"), output);
		// The saved result holds exactly the failed descriptions and the score line, with nothing
		// else.
		assertEquals("Multiplication is wrong\nScore: 30%\n", Files.readString(project.resolve("build/gradingResult.txt")));
	}

	@Test
	void createSubmissionPacksTheProjectAndTheTelemetry() throws Exception {
		writeStudentProject();
		Path zip = project.resolve("build/submission/ivan_hw01.zip");

		gradle(project, "createSubmission");
		// Without a prior grade, the zip still carries the network-interface telemetry but no
		// grading result.
		List<String> withoutGrade = entries(zip);
		assertTrue(withoutGrade.containsAll(List.of("build.gradle", "src/main/java/hr/Calc.java",
				"submissionTelemetry/networkInterfaces.txt")), withoutGrade.toString());
		assertFalse(withoutGrade.contains("submissionTelemetry/gradingResult.txt"), withoutGrade.toString());

		gradle(project, "grade", "createSubmission");
		List<String> withGrade = entries(zip);
		assertTrue(withGrade.contains("submissionTelemetry/gradingResult.txt"), withGrade.toString());
		// Build output, Gradle's cache folder and the gradleHome link must stay out of the zip.
		assertTrue(withGrade.stream().noneMatch(e -> e.startsWith("build/") || e.startsWith(".gradle/") || e.contains("gradleHome")),
				withGrade.toString());
		// The telemetry folder appears only inside the zip and must not be left behind in the
		// project.
		assertFalse(Files.exists(project.resolve("submissionTelemetry")));
	}
}
