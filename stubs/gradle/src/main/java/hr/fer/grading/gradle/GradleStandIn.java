/*
 * Stand-in for Gradle, which can't be had here. It does the host's part for a single-project
 * build with Gradle's own ProjectBuilder: names the project, loads gradle.properties, applies the
 * plugins and the build script, runs afterEvaluate and then the named tasks. Included builds are
 * not followed.
 */
package hr.fer.grading.gradle;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.JavaCompiler;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.apache.tools.ant.DirectoryScanner;
import org.gradle.api.Action;
import org.gradle.api.GradleException;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.api.tasks.bundling.AbstractArchiveTask;
import org.gradle.api.tasks.compile.JavaCompile;
import org.gradle.language.jvm.tasks.ProcessResources;
import org.gradle.testfixtures.ProjectBuilder;

public final class GradleStandIn {

	private static final Pattern ROOT_PROJECT_NAME = Pattern.compile("rootProject\\.name\\s*=\\s*['\"]([^'\"]+)['\"]");
	private static final Pattern PLUGINS_BLOCK = Pattern.compile("plugins\\s*\\{([^}]*)\\}");
	private static final Pattern PLUGIN_ID = Pattern.compile("id\\s*\\(?\\s*['\"]([^'\"]+)['\"]");

	private final Set<Task> executed = new HashSet<>();

	public static void main(String[] args) throws IOException {
		Path projectDir = Path.of("").toAbsolutePath();
		// ProjectBuilder's Gradle home is <project>/gradleHome: it points at this stand-in while the
		// build runs, so <gradle home>/bin/gradle is this script, and no file tree takes it in.
		Path gradleHome = projectDir.resolve("gradleHome");
		DirectoryScanner.addDefaultExclude("**/gradleHome/**");
		Files.deleteIfExists(gradleHome);
		Files.createSymbolicLink(gradleHome, Path.of(System.getProperty("standin.home")));
		int exitCode = 0;
		try {
			new GradleStandIn().run(projectDir, List.of(args));
			System.out.println("\nBUILD SUCCESSFUL");
		} catch (Throwable e) {
			System.err.println("\nFAILURE: Build failed with an exception.\n\n* What went wrong:");
			for (Throwable cause = e; cause != null; cause = cause.getCause()) {
				System.err.println((cause == e ? "" : "> ") + cause.getMessage());
			}
			System.err.println("\nBUILD FAILED");
			exitCode = 1;
		} finally {
			Files.deleteIfExists(gradleHome);
		}
		System.exit(exitCode);
	}

	private void run(Path projectDir, List<String> taskNames) throws IOException {
		Path settings = projectDir.resolve("settings.gradle");
		Matcher name = ROOT_PROJECT_NAME.matcher(Files.exists(settings) ? Files.readString(settings) : "");
		Project project = ProjectBuilder.builder()
				.withProjectDir(projectDir.toFile())
				.withName(name.find() ? name.group(1) : projectDir.getFileName().toString())
				.withGradleUserHomeDir(new File(System.getProperty("user.home"), ".gradle"))
				.build();

		Path gradleProperties = projectDir.resolve("gradle.properties");
		if (Files.exists(gradleProperties)) {
			Properties properties = new Properties();
			try (Reader reader = Files.newBufferedReader(gradleProperties, StandardCharsets.UTF_8)) {
				properties.load(reader);
			}
			properties.forEach((key, value) -> project.getExtensions().getExtraProperties().set((String) key, value));
		}

		// Gradle gives a root project its wrapper task.
		project.getPluginManager().apply("wrapper");
		Path buildFile = projectDir.resolve("build.gradle");
		if (Files.exists(buildFile)) {
			applyBuildScript(project, Files.readString(buildFile));
		}
		((ProjectInternal) project).getProjectEvaluationBroadcaster().afterEvaluate(project, project.getState());

		for (String taskName : taskNames) {
			Task task = project.getTasks().findByName(taskName);
			if (task == null) {
				throw new GradleException("Task '" + taskName + "' not found in root project '" + project.getName() + "'.");
			}
			execute(task);
		}
	}

	/** The plugins block's ids are applied in order from the class path, then the rest runs as a script. */
	private void applyBuildScript(Project project, String script) throws IOException {
		Matcher plugins = PLUGINS_BLOCK.matcher(script);
		if (plugins.find()) {
			Matcher id = PLUGIN_ID.matcher(plugins.group(1));
			while (id.find()) {
				project.getPluginManager().apply(id.group(1));
			}
			script = script.substring(0, plugins.start()) + script.substring(plugins.end());
		}
		Path rest = Files.createTempFile("build", ".gradle");
		try {
			Files.writeString(rest, script);
			project.apply(Map.of("from", rest.toFile()));
		} finally {
			Files.delete(rest);
		}
	}

	/** Runs the task after the tasks it depends on, each once. */
	private void execute(Task task) throws IOException {
		if (!executed.add(task)) {
			return;
		}
		for (Task dependency : task.getTaskDependencies().getDependencies(task)) {
			execute(dependency);
		}
		System.out.println("> Task " + task.getPath());
		try {
			if (task instanceof JavaCompile compile) {
				compile(compile);
			} else if (task instanceof ProcessResources resources) {
				resources.getSource().getAsFileTree().visit(file -> {
					if (!file.isDirectory()) {
						file.copyTo(file.getRelativePath().getFile(resources.getDestinationDir()));
					}
				});
			} else {
				if (task instanceof AbstractArchiveTask archive) {
					Files.createDirectories(archive.getDestinationDirectory().get().getAsFile().toPath());
				}
				for (Action<? super Task> action : task.getActions()) {
					action.execute(task);
				}
			}
		} catch (RuntimeException | IOException e) {
			throw new GradleException("Execution failed for task '" + task.getPath() + "'.", e);
		}
	}

	/** Gradle's compile task can't run outside a full Gradle: the JDK's compiler does its work. */
	private void compile(JavaCompile task) throws IOException {
		Set<File> sources = task.getSource().getFiles();
		if (sources.isEmpty()) {
			return;
		}
		File destination = task.getDestinationDirectory().get().getAsFile();
		Files.createDirectories(destination.toPath());
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		try (StandardJavaFileManager files = compiler.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
			List<String> options = List.of("-d", destination.getPath(), "-classpath", task.getClasspath().getAsPath());
			if (!compiler.getTask(null, files, null, options, null, files.getJavaFileObjectsFromFiles(sources)).call()) {
				throw new GradleException("Compilation failed; see the compiler error output for details.");
			}
		}
	}
}
