package hr.fer.grading.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Runs the Gradle stand-in in a project's folder, as a user runs gradle, and writes projects' files. */
final class StandIn {

	private static final Path GRADLE = Path.of("..", "stubs", "gradle", "bin", "gradle").toAbsolutePath().normalize();

	record Run(int exitCode, String output) {
	}

	private StandIn() {
	}

	static Run run(Path projectDir, String... tasks) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>(List.of(GRADLE.toString()));
		command.addAll(List.of(tasks));
		Process process = new ProcessBuilder(command).directory(projectDir.toFile()).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Run(process.waitFor(), output);
	}

	/** Runs the tasks, which must succeed, and gives their output. */
	static String gradle(Path projectDir, String... tasks) throws IOException, InterruptedException {
		Run run = run(projectDir, tasks);
		assertEquals(0, run.exitCode(), run.output());
		return run.output();
	}

	static void write(Path file, String text) throws IOException {
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
	}

	/** Calc whose add and mul return the given expressions of a and b. */
	static void writeCalc(Path javaDir, String add, String mul) throws IOException {
		write(javaDir.resolve("hr/Calc.java"), """
				package hr;

				public class Calc {
				  public static int add(int a, int b) { return %s; }
				  public static int mul(int a, int b) { return %s; }
				}
				""".formatted(add, mul));
	}

	/** Tests of the groups add and mul, and a grading matrix that takes 40 and 70 off for them. */
	static void writeTests(Path projectDir) throws IOException {
		write(projectDir.resolve("src/test/java/hr/CalcTest.java"), """
				package hr;

				import static org.junit.jupiter.api.Assertions.assertEquals;

				import org.junit.jupiter.api.Tag;
				import org.junit.jupiter.api.Test;

				class CalcTest {
				  @Test @Tag("add") void adds() { assertEquals(5, Calc.add(2, 3)); }
				  @Test @Tag("mul") void multiplies() { assertEquals(6, Calc.mul(2, 3)); }
				}
				""");
		write(projectDir.resolve("src/test/resources/gradingMatrix.csv"),
				"test group,minus percent,description\nadd,40,Addition is wrong\nmul,70,Multiplication is wrong\n");
	}

	static List<String> entries(Path zip) throws IOException {
		try (ZipFile file = new ZipFile(zip.toFile())) {
			return file.stream().map(ZipEntry::getName).toList();
		}
	}
}
