/*
 * Drives the exam plugin's jobs as one ordered scenario. Each @Order step works in the same exam
 * directory and relies on the files the steps before it left there. The steps are: write the
 * exam's properties and lay out versions A and B; initialise each assigning project and fill it
 * with a Calc solution, template and tests; build the Moodle zips and GitHub trees; grade a
 * submission and collect the scores into results.csv. The last test builds a separate exam with
 * its own directory.
 */
package hr.fer.grading.jobs;

import static hr.fer.grading.jobs.StandIn.gradle;
import static hr.fer.grading.jobs.StandIn.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of hr.fer.grading.exam on an exam of versions A and B with one exercise each. Included
 * builds are not followed by the stand-in, so the tasks ExamPlugin wires are run in each assigning
 * project first.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExamJobsTest {

	/**
	 * Each key carries the hr.fer.exam. prefix. With examPrefix oop and one exercise per version,
	 * the projects are oop_A_1 and oop_B_1. The solution prefixes name the submissions, for
	 * example solA_oop_A_1.zip.
	 */
	private static final String PROPERTIES = """
			hr.fer.exam.examPrefix=oop
			hr.fer.exam.resultsDir=results
			hr.fer.exam.pluginCreateExerciseVersion=0.14.0
			hr.fer.exam.pluginEdgarAssertionsVersion=0.14.0
			hr.fer.exam.versions=A,B
			hr.fer.exam.version.A.noExercises=1
			hr.fer.exam.version.A.exerciseSolutionPrefix=solA
			hr.fer.exam.version.B.noExercises=1
			hr.fer.exam.version.B.exerciseSolutionPrefix=solB
			""";

	/**
	 * The directory is static, so JUnit creates it once for the class and every ordered test sees
	 * the same exam.
	 */
	@TempDir
	static Path exam;

	private static void writeExam(Path dir, String properties) throws Exception {
		write(dir.resolve("gradle.properties"), properties);
		write(dir.resolve("settings.gradle"), "rootProject.name = 'oop'\n");
		write(dir.resolve("build.gradle"), "plugins {\n  id 'hr.fer.grading.exam' version '0.14.0'\n}\n");
	}

	/**
	 * The layout is <exam>/<version>/<prefix>_<version>_<exercise>_assigning, with the exercise
	 * number fixed at 1.
	 */
	private static Path assigning(String version) {
		return exam.resolve(version).resolve("oop_" + version + "_1_assigning");
	}

	@Test
	@Order(1)
	void createExamStructureLaysOutTheVersions() throws Exception {
		writeExam(exam, PROPERTIES);
		gradle(exam, "createExamStructure");

		assertTrue(Files.readString(assigning("B").resolve("build.gradle")).contains("name = \"oop_B_1\"\n  solutionPrefix = \"solB\""));
		assertTrue(Files.readString(assigning("A").resolve("settings.gradle")).contains("rootProject.name = 'oop_A_1_assigning'"));
		assertTrue(Files.isDirectory(exam.resolve("results/B")));
		// The root settings gets one includeBuild per version, in the order the versions key lists
		// them, A and then B.
		assertTrue(Files.readString(exam.resolve("settings.gradle")).endsWith(
				"includeBuild '" + assigning("A") + "'\nincludeBuild '" + assigning("B") + "'\n"));
	}

	@Test
	@Order(2)
	void initAllExercisesAfterEachExercise() throws Exception {
		for (String version : new String[] { "A", "B" }) {
			gradle(assigning(version), "wrapper", "initExercise");
			// The solution sources return a + b and a * b, while the template sources return 0.
			// The students' copies are therefore built from code that fails both groups.
			StandIn.writeCalc(assigning(version).resolve("src/main/java"), "a + b", "a * b");
			StandIn.writeCalc(assigning(version).resolve("src/main/template/java"), "0", "0");
			StandIn.writeTests(assigning(version));
		}
		gradle(exam, "initAllExercises");
		assertTrue(Files.exists(assigning("A").resolve("gradlew")));
	}

	@Test
	@Order(3)
	void generateMoodleZipsAndGithubFiles() throws Exception {
		for (String version : new String[] { "A", "B" }) {
			gradle(assigning(version), "generateExerciseZip");
		}
		gradle(exam, "generateMoodleZips", "generateGithubFiles");

		assertTrue(Files.exists(exam.resolve("moodle/B/oop_B_1.zip")));
		Path github = exam.resolve("github/oop/A");
		// The GitHub tree keeps the template under oop_A_1 and the solution under solved/oop_A_1.
		assertTrue(Files.readString(github.resolve("oop_A_1/src/main/java/hr/Calc.java")).contains("return 0;"));
		assertTrue(Files.readString(github.resolve("solved/oop_A_1/src/main/java/hr/Calc.java")).contains("return a * b;"));
	}

	@Test
	@Order(4)
	void gradeAllResultsCollectsTheSubmissionsScores() throws Exception {
		// The student project sits inside the assigning project's build/exercise, where
		// generateExercise wrote it. It is graded before createSubmission runs, so the zip carries
		// a grading result.
		Path student = assigning("A").resolve("build/exercise/oop_A_1");
		gradle(student, "grade", "createSubmission");
		Files.copy(student.resolve("build/submission/solA_oop_A_1.zip"), exam.resolve("results/A/solA_oop_A_1.zip"));
		// This zip holds only a source entry and no grading result, so its row must read no
		// result.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(exam.resolve("results/B/late.zip").toFile()))) {
			zip.putNextEntry(new ZipEntry("src/Calc.java"));
		}
		gradle(exam, "gradeAllResults");

		// The rows follow the order of the versions and then of the zip names. A scores 0% because
		// the student project holds the template, which fails both groups.
		assertEquals("version,submission,score\nA,solA_oop_A_1.zip,0%\nB,late.zip,no result\n",
				Files.readString(exam.resolve("results/results.csv")));
	}

	@Test
	void aMissingExamPropertyFailsWithItsName(@TempDir Path other) throws Exception {
		// Dropping B's noExercises must stop createExamStructure with exit code 1 and an error
		// naming the full prefixed key.
		writeExam(other, PROPERTIES.replace("hr.fer.exam.version.B.noExercises=1\n", ""));
		StandIn.Run run = StandIn.run(other, "createExamStructure");

		assertEquals(1, run.exitCode());
		assertTrue(run.output().contains("Missing exam property: hr.fer.exam.version.B.noExercises"), run.output());
	}
}
