/*
 * Adds a Gradle plugin that puts grading libraries on the test classpath and registers two tasks
 * in the "grading" group. apply creates the "grading" extension with a default prefix, adds
 * dependencies to testImplementation, and then registers "grade" and "createSubmission". "grade"
 * runs a runner class on the test runtime classpath and saves its standard output to
 * build/gradingResult.txt. "createSubmission" zips the project directory. Just before zipping, it
 * writes a submissionTelemetry directory with network interface details and a copy of any grading
 * result, so both end up in the archive, and it removes that directory afterwards.
 */
package hr.fer.grading;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.WriterOutputStream;
import org.gradle.api.Action;
import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.artifacts.Configuration;
import org.gradle.api.artifacts.ConfigurationContainer;
import org.gradle.api.file.FileCollection;
import org.gradle.api.logging.LogLevel;
import org.gradle.api.plugins.JavaPluginExtension;
import org.gradle.api.plugins.PluginManager;
import org.gradle.api.tasks.JavaExec;
import org.gradle.api.tasks.SourceSet;
import org.gradle.api.tasks.SourceSetContainer;
import org.gradle.api.tasks.bundling.Zip;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GradingPlugin implements Plugin<Project> {

	/**
	 * Group and artifact prefix; the version from Version.VERSION is appended when the dependency
	 * is declared.
	 */
	private static final String JUNIT_GRADING = "hr.fer.grading:junit-grading:";
	private static final String LOGGING = "ch.qos.logback:logback-classic:1.2.11";
	private Logger log = LoggerFactory.getLogger(getClass());

	@Override
	public void apply(Project project) {
		GradingExtension extension = initializeExtension(project);
		configureDependencies(project);
		registerTasks(project, extension);
	}

	private GradingExtension initializeExtension(Project project) {
		GradingExtension extension = project.getExtensions().create("grading", GradingExtension.class);
		// The default applies until a build script sets another value.
		extension.getSolutionPrefix().set("solution");
		return extension;
	}

	private void registerTasks(Project project, GradingExtension extension) {
		// register grade task
		project.getTasks().register("grade", JavaExec.class, task -> {
			task.setGroup("grading");

			// The runner loads compiled test classes, so they must be built before it starts.
			task.dependsOn("testClasses");
			// Applies the java plugin if absent, because findTestClasspath reads the source sets
			// of the JavaPluginExtension.
			initializeJavaPlugin(project);
			task.setClasspath(findTestClasspath(project));
			task.getMainClass().set("hr.fer.grading.exercise.GradingRunner");

			task.setArgs(createArgs());

			// Standard error goes only to the DEBUG log, while standard output is buffered in
			// memory so it can be printed and saved after the run.
			task.getLogging().captureStandardError(LogLevel.DEBUG);
			StringWriter sw = new StringWriter();
			task.setStandardOutput(new WriterOutputStream(sw, StandardCharsets.UTF_8));

			// Runs after the runner exits: it echoes the buffered output to the console and
			// replaces any earlier result file with it, creating the build directory if needed. An
			// I/O failure fails the task.
			task.doLast(t -> {
				System.out.println(sw.toString());

				Path resultPath = project.getBuildDir().toPath().resolve("gradingResult.txt");
				try {
					if (Files.exists(resultPath)) {
						Files.delete(resultPath);
					}

					if (!Files.exists(resultPath.getParent())) {
						Files.createDirectories(resultPath.getParent());
					}
					Files.writeString(resultPath, sw.toString(), StandardCharsets.UTF_8);
				} catch (IOException e) {
					throw new RuntimeException("Can not create result file.", e);
				}

			});

		});

		// register createSubmission task
		project.getTasks().register("createSubmission", Zip.class, task -> {
			task.setGroup("grading");
			// The prefix is read when the task is configured, not at apply time, so a value set in
			// the build script replaces the default; e.g. prefix "solution" and project "hw01"
			// give solution_hw01.zip.
			task.getArchiveFileName()
					.set(extension.getSolutionPrefix().get() + "_" + project.getName() + ".zip");
			task.getDestinationDirectory().set(project.getBuildDir().toPath().resolve("submission").toFile());
			// Takes the whole project directory except the build output, bin and .gradle, so the
			// temporary submissionTelemetry directory is included.
			task.from(project.fileTree(project.getProjectDir()).exclude(project.getBuildDir().getName() + "/**")
					.exclude("bin/**").exclude(".gradle/**"));
			// Telemetry is generated right before archiving and deleted right after it.
			task.doFirst(new Action<Task>() {
				@Override
				public void execute(Task zipTask) {
					createSubmissionTelemetryDirectory(project);
				}
			});
			task.doLast(new Action<Task>() {
				@Override
				public void execute(Task zipTask) {
					deleteSubmissionTelemetryDirectory(project);
				}
			});
		});
	}

	/**
	 * Deletion failures are printed and ignored, so they do not fail the task.
	 */
	private void deleteSubmissionTelemetryDirectory(Project project) {
		try {
			FileUtils.deleteDirectory(new File(project.getProjectDir(), "submissionTelemetry"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes networkInterfaces.txt, plus a copy of gradingResult.txt when grade has produced one.
	 * Any exception is printed and swallowed, so the archive is still built.
	 */
	private void createSubmissionTelemetryDirectory(Project project) {
		try {
			File telemetryDirectory = new File(project.getProjectDir(), "submissionTelemetry");
			File netInterfaces = new File(telemetryDirectory, "networkInterfaces.txt");
			FileUtils.createParentDirectories(netInterfaces);
			try (PrintWriter pw = new PrintWriter(netInterfaces)) {
				printNetworkTelemetry(pw);
			}

			File gradingSourceFile = new File(project.getBuildDir(), "gradingResult.txt");
			if (gradingSourceFile.exists()) {
				FileUtils.copyFile(gradingSourceFile, new File(telemetryDirectory, "gradingResult.txt"));
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	private void printNetworkTelemetry(PrintWriter pw) {
		try {
			NetworkInterfacePrinter printer = new NetworkInterfacePrinter(pw);
			printer.print();
		} catch (SocketException se) {
			// An enumeration failure is written as a stack trace into the telemetry file instead
			// of stopping it.
			se.printStackTrace(pw);
		}
	}

	private List<String> createArgs() {
		return List.of("-tg", "all", "-p", "hr");
	}

	/**
	 * Returns the test runtime classpath, which holds the compiled test classes and the
	 * testImplementation dependencies added in configureDependencies; each entry is logged only at
	 * debug level.
	 */
	private FileCollection findTestClasspath(Project project) {
		JavaPluginExtension javaExtension = project.getExtensions().findByType(JavaPluginExtension.class);

		SourceSetContainer sourceSets = javaExtension.getSourceSets();
		SourceSet testSet = sourceSets.findByName("test");

		FileCollection testClassPath = testSet.getRuntimeClasspath();

		if (log.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append("***Classpath:\n");
			testClassPath.forEach(f -> {
				sb.append(" - ");
				sb.append(f);
				sb.append("\n");
			});
			log.debug(sb.toString());
		}

		return testClassPath;
	}

	private void configureDependencies(Project project) {
		// gradle config
		ConfigurationContainer configurations = project.getConfigurations();
		if (log.isDebugEnabled()) {
			log.debug("Configurations:");
			configurations.forEach(c -> log.debug(" - {}", c));
		}
		Configuration testConfiguration = configurations.findByName("testImplementation");
		// Adds three dependencies: the junit-grading library and this plugin's own artifact, both
		// at Version.VERSION, plus a fixed logback version.
		testConfiguration.getDependencies().add(project.getDependencies().create(JUNIT_GRADING + Version.VERSION));
		testConfiguration.getDependencies().add(
				project.getDependencies().create(Version.MAVEN_GROUP + ":" + Version.MAVEN_NAME + ":" + Version.VERSION));
		testConfiguration.getDependencies().add(project.getDependencies().create(LOGGING));
	}

	private void initializeJavaPlugin(Project project) {
		PluginManager pluginManager = project.getPluginManager();
		// The guard means the java plugin is applied at most once.
		if (!pluginManager.hasPlugin("java")) {
			pluginManager.apply("java");
		}
	}

}
