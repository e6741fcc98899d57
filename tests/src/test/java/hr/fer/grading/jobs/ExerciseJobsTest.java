/*
 * Runs the create-exercise plugin's jobs in the order a teacher uses them, all on one project kept
 * in a static temp directory. initExercise lays out the sources and an empty grading matrix, and
 * the test then writes the Calc solution, template and tests. Later steps run the three grading
 * modes, pack the tests into a jar, generate the students' project under build/exercise/calc, and
 * zip it. The unpacked zip is then graded as a student would grade it. Each step depends on files
 * the earlier ones left behind.
 */
package hr.fer.grading.jobs;

import static hr.fer.grading.jobs.StandIn.entries;
import static hr.fer.grading.jobs.StandIn.gradle;
import static hr.fer.grading.jobs.StandIn.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of hr.fer.grading.create-exercise, in the order a teacher runs them on one exercise. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExerciseJobsTest {

	@TempDir
	static Path project;

	private static Path exercise() {
		// The folder name comes from name = "calc" in the exercise block.
		return project.resolve("build/exercise/calc");
	}

	@Test
	@Order(1)
	void initExerciseLaysOutTheExercise() throws Exception {
		write(project.resolve("settings.gradle"), "rootProject.name = 'calc_assigning'\n");
		write(project.resolve("build.gradle"), """
				plugins {
				  id 'hr.fer.grading.create-exercise' version '0.14.0'
				}

				repositories {
				  mavenLocal()
				  mavenCentral()
				}

				exercise {
				  name = "calc"
				}
				""");
		gradle(project, "initExercise");

		// initExercise writes only the header row; the group rows come from writeTests. Later
		// steps show what those rows hold: the addition group takes off 40 and the mul group 70.
		assertEquals("test group,minus percent,description\n",
				Files.readString(project.resolve("src/test/resources/gradingMatrix.csv")));
		for (String path : new String[] { "src/main/java", "src/main/template/resources", "src/test/java",
				"src/main/markdown/calc.md", "src/main/markdown/calc_EN.md", "src/main/markdown/res/vidljivost.png" }) {
			assertTrue(Files.exists(project.resolve(path)), path);
		}
		StandIn.writeCalc(project.resolve("src/main/java"), "a + b", "a * b");
		StandIn.writeCalc(project.resolve("src/main/template/java"), "0", "0");
		StandIn.writeTests(project);
	}

	@Test
	@Order(2)
	void gradeModes() throws Exception {
		// With the solution sources, both groups pass, so nothing is subtracted from 100.
		assertTrue(gradle(project, "grade").contains("Score: 100%"));
		String details = gradle(project, "gradeWithDetails");
		assertTrue(details.contains("PASSED multiplies() [mul]"), details);
		String statistics = gradle(project, "gradeCheck");
		// gradeCheck only counts tests per tag and in total: mul tags one of the two tests.
		assertTrue(statistics.contains("mul: 1 tests") && statistics.contains("All: 2 tests"), statistics);
	}

	@Test
	@Order(3)
	void generateGradingTestsJarHoldsTheTests() throws Exception {
		gradle(project, "generateGradingTestsJar");
		// The jar is named after the root project calc_assigning, and it holds both the compiled
		// tests and the matrix.
		assertTrue(entries(project.resolve("build/libs/calc_assigning-grading-tests.jar"))
				.containsAll(java.util.List.of("hr/CalcTest.class", "gradingMatrix.csv")));
	}

	@Test
	@Order(4)
	void generateExerciseWritesTheStudentsProject() throws Exception {
		// Without the English Markdown, generateExercise must report the missing path and still
		// write index.html, just not index_EN.html.
		Files.delete(project.resolve("src/main/markdown/calc_EN.md"));
		// A file at the top of the template folder must reach src/main in the students' project,
		// as src/main/notes.txt.
		write(project.resolve("src/main/template/notes.txt"), "Notes\n");
		String output = gradle(project, "generateExercise");

		assertTrue(output.contains("Can not find markdown at location: " + project.resolve("src/main/markdown/calc_EN.md")), output);
		assertFalse(Files.exists(exercise().resolve("index_EN.html")));
		assertTrue(Files.readString(exercise().resolve("index.html")).contains("<img src=\"res/vidljivost.png\""));
		String build = Files.readString(exercise().resolve("build.gradle"));
		assertTrue(build.contains("id 'hr.fer.grading' version '0.14.0'"), build);
		// The students' build applies hr.fer.grading at the same version and gets junit-grading
		// for its tests. It must not carry the create-exercise plugin or logback.
		assertTrue(build.contains("  testImplementation 'hr.fer.grading:junit-grading:0.14.0'\n"), build);
		assertFalse(build.contains("create-exercise") || build.contains("logback"), build);
		// Calc comes from the template, not from the solution.
		assertTrue(Files.readString(exercise().resolve("src/main/java/hr/Calc.java")).contains("return 0;"));
		for (String path : new String[] { "settings.gradle", "gradlew", "gradle/wrapper/gradle-wrapper.properties",
				"res/vidljivost.png", "libs/calc_assigning-grading-tests.jar", "src/main/notes.txt" }) {
			assertTrue(Files.exists(exercise().resolve(path)), path);
		}
	}

	@Test
	@Order(5)
	void generateExerciseZipGradesItselfWhenUnpacked() throws Exception {
		// generateExercise runs again first, over the top-level template file it copied before.
		gradle(project, "generateExerciseZip");
		Path unpacked = project.resolve("unpacked");
		try (ZipFile zip = new ZipFile(project.resolve("build/exercise/calc.zip").toFile())) {
			for (ZipEntry entry : zip.stream().filter(e -> !e.isDirectory()).toList()) {
				// Every entry sits under calc/, so unpacking yields unpacked/calc as the project
				// root.
				assertTrue(entry.getName().startsWith("calc/"), entry.getName());
				Files.createDirectories(unpacked.resolve(entry.getName()).getParent());
				try (InputStream in = zip.getInputStream(entry)) {
					Files.copy(in, unpacked.resolve(entry.getName()), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		// The template fails both groups: 100 less 40 and 70 stops at 0.
		String output = gradle(unpacked.resolve("calc"), "grade", "createSubmission");
		// The descriptions of the failed groups print in matrix order, before the score.
		assertTrue(output.contains("Addition is wrong\nMultiplication is wrong\nScore: 0%"), output);
		// The submission zip is named <solution prefix>_<project name>, here solution_calc.zip.
		assertTrue(Files.exists(unpacked.resolve("calc/build/submission/solution_calc.zip")));
	}
}
