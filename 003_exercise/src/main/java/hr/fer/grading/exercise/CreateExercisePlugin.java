/*
 * Gradle plugin that turns a Java project into a gradable exercise. Applying it adds the java
 * plugin, creates the `exercise` extension with defaults, defers adding the test dependencies
 * until the project is evaluated, and registers the tasks. The three grading tasks each fork a JVM
 * on the test runtime classpath that runs GradingRunner; they differ only in the mode passed to
 * createArgs. Packaging runs gradeCheck and the test-class jar before generateExercise, then zips
 * the generated folder under build/exercise. Tasks are wired to the extension's Property objects
 * rather than their values, so settings made later in the build script still reach them.
 */
package hr.fer.grading.exercise;

import hr.fer.grading.exercise.tasks.GenerateExercise;
import hr.fer.grading.exercise.tasks.InitExercise;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.output.WriterOutputStream;
import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.artifacts.Configuration;
import org.gradle.api.artifacts.ConfigurationContainer;
import org.gradle.api.file.FileCollection;
import org.gradle.api.logging.LogLevel;
import org.gradle.api.plugins.JavaPluginExtension;
import org.gradle.api.tasks.JavaExec;
import org.gradle.api.tasks.SourceSet;
import org.gradle.api.tasks.SourceSetContainer;
import org.gradle.api.tasks.bundling.Jar;
import org.gradle.api.tasks.bundling.Zip;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This plugin will install the default predefined test scheme and will prepare the project to be delivered as exercise in
 * Moodle.
 * Note: this plugin should be applied on the Java projects that are the basis for the exercise.
 */
public class CreateExercisePlugin implements Plugin<Project> {

    /**
     * Coordinate prefix without a version; configureDependencies appends the extension's
     * junitGradingVersion to it.
     */
    private static final String JUNIT_GRADING = "hr.fer.grading:junit-grading:";
    private static final String LOGGING = "ch.qos.logback:logback-classic:1.2.11";

    // ---------------------------------------------------------------------------------------------------------
    // Logging
    // ---------------------------------------------------------------------------------------------------------

    private Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Applying java first matters because later steps look up the JavaPluginExtension, the test
     * source set and the testImplementation configuration, which that plugin creates.
     */
    @Override
    public void apply(Project project) {

        // --------------------------------------------------
        // Apply default Java plugin (if not already applied)
        // --------------------------------------------------

        project.getPluginManager().apply("java");

        // --------------------------------------------------
        // Create extension
        // --------------------------------------------------

        CreateExerciseExtension extension = initializeExtension(project);

        // --------------------------------------------------
        // Configure dependencies
        // --------------------------------------------------

        project.afterEvaluate(proj -> configureDependencies(proj, extension));

        // --------------------------------------------------
        // Register custom tasks
        // --------------------------------------------------

        // Register custom tasks
        registerTasks(project, extension);
    }

    /**
     * Register the grading and exercise generation tasks of this plugin.
     */
    private void registerTasks(Project project, CreateExerciseExtension extension) {

        // --------------------------------------------------
        // Exercise for students
        // --------------------------------------------------

        // Student init task
        project.getTasks()
                .register("initExercise", InitExercise.class, task-> {
                    // Wires the Property itself rather than its current value, so a name set later
                    // in the build script still reaches the task.
                    task.getExerciseFileName().set(extension.getName());
                });

        // Grade the project
        project.getTasks()
                .register("grade", JavaExec.class, task -> {
                    task.setGroup("exercise");
                    task.setDescription("Run grading as student");
                    // The classpath includes the compiled test output, so the test classes must be
                    // built before the JVM starts.
                    task.dependsOn("testClasses");

                    task.setClasspath(findTestClasspath(project));
                    task.getMainClass().set("hr.fer.grading.exercise.GradingRunner");

                    // The "normal" mode adds no -m flag, so the runner gets only the package and
                    // test-group arguments.
                    task.setArgs(createArgs("normal"));
                    final StringWriter sw = new StringWriter();
                    // Buffers the forked process's stdout in memory, decoded as UTF-8, instead of
                    // streaming it to the console.
                    task.setStandardOutput(new WriterOutputStream(sw, StandardCharsets.UTF_8));
                    // Stderr carries GradingRunner's log output; capturing it at DEBUG hides it
                    // unless Gradle runs with debug logging.
                    task.getLogging().captureStandardError(LogLevel.DEBUG);
                    // Prints the buffered report in a single block once the forked process has
                    // finished.
                    task.doLast(t -> System.out.println(sw.toString()));
                });

        // Grade the project
        project.getTasks()
                .register("gradeWithDetails", JavaExec.class, task -> {
                    task.setGroup("exercise");
                    task.setDescription("Run grading as student");
                    task.dependsOn("testClasses");

                    task.setClasspath(findTestClasspath(project));
                    task.getMainClass().set("hr.fer.grading.exercise.GradingRunner");

                    // Without a stdout redirect, the details report streams straight to the
                    // console as it is produced.
                    task.setArgs(createArgs("details"));
                    task.getLogging().captureStandardError(LogLevel.DEBUG);
                });

        // Statistics for the project (summary statistics)
        project.getTasks()
                .register("gradeCheck", JavaExec.class, task -> {
                    task.setGroup("exercise");
                    task.setDescription("Prints test statistics");
                    task.dependsOn("testClasses");

                    task.setClasspath(findTestClasspath(project));
                    task.getMainClass().set("hr.fer.grading.exercise.GradingRunner");

                    // The statistics mode is what generateExercise depends on, through gradeCheck,
                    // before packaging.
                    task.setArgs(createArgs("statistics"));
                    task.getLogging().captureStandardError(LogLevel.DEBUG);
                });

        // --------------------------------------------------
        // Exercise project generation - generate ZIP for Moodle upload
        // --------------------------------------------------


        // Archive of test classes
        project.getTasks()
                .register("generateGradingTestsJar", Jar.class, task -> {
                    // The classifier keeps this jar's file name distinct from the regular jar
                    // task's output.
                    task.getArchiveClassifier().set("grading-tests");
                    // Collect test classes
                    JavaPluginExtension javaExtension =
                            project.getExtensions().getByType(JavaPluginExtension.class);
                    SourceSet testSet = javaExtension.getSourceSets().findByName(SourceSet.TEST_SOURCE_SET_NAME);
                    // Packs only the compiled test output: test classes and test resources, not
                    // main sources.
                    task.from(testSet.getOutput());
                });

        // This adds a further up-to-date condition. The jar is rebuilt whenever compileTestJava
        // did work in this build, even if Gradle would otherwise consider it current.
        project.getTasks().getByName("generateGradingTestsJar")
                .getOutputs()
                .upToDateWhen(task -> !project.getTasks().getByName("compileTestJava").getDidWork());

        // Generate exercise for students
        project.getTasks()
                .register("generateExercise", GenerateExercise.class, task -> {
                    task.getExerciseFileName().set(extension.getName());
                    task.getSolutionPrefix().set(extension.getSolutionPrefix());
                });

        // Forces gradeCheck to run first, so test statistics are produced before the exercise is
        // generated.
        project.getTasks().getByName("generateExercise").dependsOn(project.getTasks().getByName("gradeCheck"));
        project.getTasks().getByName("generateExercise").dependsOn(project.getTasks().getByName("generateGradingTestsJar"));

        // Configure zip for moodle upload
        project.getTasks()
                .register("generateExerciseZip", Zip.class, task -> {
                    task.setGroup("exercise");
                    task.setDescription("Generate exercise project zip for Moodle");

                    // Together with the blank appendix, version and classifier, this makes the
                    // file exactly name.zip, e.g. exercise.zip with the default name.
                    task.getArchiveBaseName().set(extension.getName());
                    task.getArchiveAppendix().set("");
                    task.getArchiveVersion().set("");
                    task.getArchiveClassifier().set("");
                    task.getArchiveExtension().set("zip");

                    // Find folder where exercise is generated
                    java.nio.file.Path exercisePath = task.getProject().getBuildDir().toPath().resolve("exercise");
                    // The zip is written into the same directory it reads from, which is why the
                    // include filter below is needed.
                    task.getDestinationDirectory().set(exercisePath.toFile());

                    // The Callable lets Gradle resolve the source directory lazily, when the
                    // task's inputs are evaluated.
                    task.from((Callable<String>) () ->
                            exercisePath.toAbsolutePath().toString()
                    ).include(
                            file -> {
                                var relativeFilePath = file.getPath();
                                var projectName = extension.getName().get();
                                // Keeps only the named folder and its contents. With the name
                                // "exercise", "exercise/src/A.java" is kept while "exercise.zip"
                                // in the same directory is skipped, so an earlier archive is never
                                // packed into a new one.
                                return relativeFilePath.startsWith(projectName + "/") || relativeFilePath.equals(projectName);
                            }
                    );

                    // Make sure exercise is first generated
                    project.getTasks().getByName("generateExerciseZip").dependsOn(project.getTasks().getByName("generateExercise"));
                });


    }

    /**
     * Returns the test source set's runtime classpath. It covers compiled tests, main output and
     * the testImplementation dependencies added after evaluation, which is how GradingRunner and
     * its libraries become loadable in the forked JVM.
     */
    private FileCollection findTestClasspath(Project project) {

        JavaPluginExtension javaExtension =
                project.getExtensions().findByType(JavaPluginExtension.class);

        SourceSetContainer sourceSets =
                javaExtension.getSourceSets();

        SourceSet testSet =
                sourceSets.findByName(SourceSet.TEST_SOURCE_SET_NAME);

        var testClassPath =
                testSet.getRuntimeClasspath();

        if(log.isDebugEnabled()) {

            log.debug("***Classpath:");

            testClassPath.forEach(file -> {
                log.debug(" - {}", file);
            });

        }

        return testClassPath;

    }

    /**
     * Builds the runner arguments. For example, "details" gives [-p, hr, -tg, all, -m, details],
     * while any mode other than "details" or "statistics" yields just the first four entries. A
     * LinkedList is used because List.of is immutable.
     */
    private List<String> createArgs(String mode) {

        var args = new LinkedList<String>();
        args.addAll(List.of(
                "-p", "hr",
                "-tg", "all"));

        if (mode.equals("details")) {

            args.add("-m");
            args.add("details");

        } else if (mode.equals("statistics")) {

            args.add("-m");
            args.add("statistics");

        }

        return args;

    }

    /**
     * Gradle instantiates the extension and injects the ObjectFactory its constructor needs. The
     * defaults set here hold unless the build script overrides them.
     */
    private CreateExerciseExtension initializeExtension(Project project) {

        // Obtain or create
        CreateExerciseExtension extension = project.getExtensions().create("exercise", CreateExerciseExtension.class);

        // Setup default values
        extension.getJunitGradingVersion().set(Version.VERSION);
        // Both version properties default to this plugin's own version.
        extension.getMarkdownToHtmlVersion().set(Version.VERSION);
        extension.getName().set("exercise");
        extension.getSolutionPrefix().set("solution");

        return extension;
    }

    /**
     * Add required dependencies for this plugin.
     */
    private void configureDependencies(Project project, CreateExerciseExtension extension) {

        ConfigurationContainer configurations = project.getConfigurations();

        if(log.isDebugEnabled()) {
            log.debug("Configurations:");
            configurations.forEach(c -> {
                log.debug(" - {}", c);
            });
        }

        // This configuration exists because apply added the java plugin before this callback ran
        // after evaluation.
        Configuration testConfiguration = configurations.findByName("testImplementation");

        // Adds coordinates such as "hr.fer.grading:junit-grading:0.14.0", at the exercise
        // extension's junitGradingVersion.
        testConfiguration.getDependencies().add(project.getDependencies().create(JUNIT_GRADING+extension.getJunitGradingVersion().get()));
        // Adds this plugin's own artifact, built from Version's group, name and version, to the
        // test classpath used by the grading tasks.
        testConfiguration.getDependencies().add(project.getDependencies().create(Version.MAVEN_GROUP+":"+Version.MAVEN_NAME+":"+Version.VERSION));
        // GradingRunner casts the SLF4J factory to a logback LoggerContext, so logback-classic has
        // to be on that classpath.
        testConfiguration.getDependencies().add(project.getDependencies().create(LOGGING));
    }

}
