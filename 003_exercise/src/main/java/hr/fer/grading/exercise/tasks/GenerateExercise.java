/*
 * Builds a standalone Gradle project for students under build/exercise/<exerciseFileName>, driven
 * by the single task action, which runs its steps in a fixed order. It writes build.gradle and
 * settings.gradle, runs the wrapper task of the running Gradle distribution in that directory,
 * copies markdown resources, renders the markdown task text to HTML, copies the grading-tests jar
 * and copies the template sources. The exerciseFileName property names the output directory, the
 * markdown sources and the generated root project. Every step deletes or overwrites its own
 * targets first, so the task can be rerun over an earlier output.
 */
package hr.fer.grading.exercise.tasks;

import hr.fer.grading.exercise.Version;
import hr.fer.tel.markdown.MdToHtmlConverter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.gradle.api.DefaultTask;
import org.gradle.api.provider.Property;
import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.TaskAction;

public abstract class GenerateExercise extends DefaultTask {

    /**
     * Used as the output directory name, the base name of the markdown sources and
     * rootProject.name of the generated project.
     */
    @Input
    public abstract Property<String> getExerciseFileName();

    /**
     * Written verbatim as solutionPrefix in the grading block of the generated build.gradle.
     */
    @Input
    public abstract Property<String> getSolutionPrefix();

    public GenerateExercise() {
        setGroup("exercise");
        setDescription("Generate exercise project");
        // This sets a JVM-wide system property as soon as the task object is created, so it
        // affects the whole Gradle process and not only this task.
        System.setProperty("java.awt.headless", "true");
    }

    @TaskAction
    public void generateExercise() throws IOException {
        // For example, an exerciseFileName of "lab1" gives <buildDir>/exercise/lab1.
        Path exercisePath = getProject().getBuildDir().toPath().resolve("exercise").resolve(getExerciseFileName().get());

        // createDirectories succeeds when the directories already exist, so a rerun over an
        // earlier output does not fail here.
        Files.createDirectories(exercisePath.resolve("src/main/java"));
        Files.createDirectories(exercisePath.resolve("libs"));

        createBuildGradle(exercisePath);
        createSettingsGradle(exercisePath);
        // The wrapper step runs after both build scripts are written, because the gradle command
        // configures the build found in its working directory.
        installWrapper(exercisePath);
        copyMarkdownResources(exercisePath);
        createMarkdown(exercisePath);
        copyGradingTasksJar(exercisePath);
        copyTemplateFiles(exercisePath);
    }

    /**
     * Chooses gradle or gradle.bat from the bin directory of the Gradle home that runs this build.
     * It then executes it with the single argument "wrapper" inside the exercise directory.
     */
    private void installWrapper(Path exercisePath) {
        var scriptName = "gradle";

        if (isWindows()) {
            scriptName = "gradle.bat";
        }

        var gradleHomeDir = getProject().getGradle().getGradleHomeDir().toPath();
        var scriptPath = gradleHomeDir.resolve("bin").resolve(scriptName);

        getProject().exec(spec -> {
            spec.setWorkingDir(exercisePath.toFile());
            spec.setCommandLine(scriptPath.toString(), "wrapper");
        });
    }

    private boolean isWindows() {
        // The path separator is ";" on Windows and ":" on other systems.
        return File.pathSeparator.equals(";");
    }

    private void copyGradingTasksJar(Path exercisePath) throws IOException {
        // The listing stream is closed by try-with-resources. Only the first .jar in build/libs
        // whose name contains "grading-tests" is copied, and the listing order is not defined if
        // several match. If none match, nothing is copied and the task continues.
        try (var files = Files.list(getProject().getBuildDir().toPath().resolve("libs"))) {
            files
                .filter(p -> p.getFileName().toString().endsWith(".jar"))
                .filter(p -> p.getFileName().toString().contains("grading-tests"))
                .findFirst()
                .ifPresent(src -> {
                    try {
                        Path dest = exercisePath.resolve("libs").resolve(src.getFileName());
                        // Files.copy without options throws when the target exists, so a jar from
                        // an earlier run is removed first.
                        deleteIfExists(dest);
                        Files.copy(src, dest);
                    } catch (IOException e) {
                        // A failed copy fails the task, so no exercise is left without its jar.
                        throw new RuntimeException("Can not copy generated grading-tests jar", e);
                    }
                });
        }
    }

    private void copyMarkdownResources(Path exercisePath) throws IOException {
        Path src = getProject().getProjectDir().toPath().resolve("src/main/markdown/res");
        Path dest = exercisePath.resolve("res");
        // Removing the whole res directory drops resources deleted from the source since the last
        // run. Recreating it afterwards leaves an empty res directory even when the source folder
        // is missing.
        FileUtils.deleteDirectory(dest.toFile());

        Files.createDirectories(dest);

        if (Files.exists(src)) {
            FileUtils.copyDirectory(src.toFile(), dest.toFile());
        }
    }

    private void copyTemplateFiles(Path exercisePath) throws IOException {
        Path src = getProject().getProjectDir().toPath().resolve("src/main/template");
        Path dest = exercisePath.resolve("src/main");
        Files.createDirectories(dest);

        // A top-level directory such as template/java is copied as src/main/java, merging into the
        // directory created earlier. Top-level files land directly in src/main.
        for (File s : src.toFile().listFiles()) {
            if (s.isDirectory()) {
                FileUtils.copyDirectoryToDirectory(s, dest.toFile());
            } else {
                // Files.copy fails on an existing target, so a file left by an earlier run is
                // removed first.
                deleteIfExists(dest.resolve(s.getName()));
                Files.copy(s.toPath(), dest.resolve(s.getName()));
            }
        }
    }

    /**
     * Renders two variants: <name>.md becomes index.html and <name>_EN.md becomes index_EN.html. A
     * missing source only prints a message, and the task goes on with the other variant.
     */
    private void createMarkdown(Path exercisePath) throws IOException {
        Path markdownPath = getProject().getProjectDir().toPath().resolve("src/main/markdown").resolve(getExerciseFileName().get() + ".md");

        if (Files.exists(markdownPath)) {
            MdToHtmlConverter converter = new MdToHtmlConverter(Files.newBufferedReader(markdownPath, StandardCharsets.UTF_8));
            Path indexFilePath = exercisePath.resolve("index.html");
            deleteIfExists(indexFilePath);
            converter.convertAndSave(indexFilePath);
        } else {
            System.out.println("Can not find markdown at location: " + markdownPath);
        }

        Path markdownEnPath = getProject().getProjectDir().toPath().resolve("src/main/markdown").resolve(getExerciseFileName().get() + "_EN.md");

        if (Files.exists(markdownEnPath)) {
            MdToHtmlConverter converter = new MdToHtmlConverter(Files.newBufferedReader(markdownEnPath, StandardCharsets.UTF_8));
            Path indexFilePath = exercisePath.resolve("index_EN.html");
            deleteIfExists(indexFilePath);
            converter.convertAndSave(indexFilePath);
        } else {
            System.out.println("Can not find markdown at location: " + markdownEnPath);
        }


    }

    private void createBuildGradle(Path exercisePath) throws IOException {
        Path buildFile = exercisePath.resolve("build.gradle");
        deleteIfExists(buildFile);

        // The placeholders are filled in order with the plugin version from Version.VERSION, the
        // dependency lines and the solution prefix. The fileTree line puts the jar copied into
        // libs on the test classpath.
        Files.writeString(
                buildFile,
                """
                plugins {
                  id 'java-library'
                  id 'hr.fer.grading' version '%s'
                }
                                
                java {
                  toolchain {
                    languageVersion = JavaLanguageVersion.of(17)
                  }
                }
                                
                repositories {
                  mavenCentral()
                  mavenLocal()
                }
                                
                dependencies {
                  testImplementation fileTree(dir: 'libs', include: '*.jar')
                %s
                }
                                
                grading {
                  solutionPrefix = "%s"
                }
                """.formatted(Version.VERSION, generateDependencies(), getSolutionPrefix().get()),
                StandardCharsets.UTF_8);
    }

    /**
     * Each dependency declared in this project's testImplementation becomes one line in the
     * generated build. For example, group g, name n and version v give "  testImplementation
     * 'g:n:v'". A null group or version is appended as the text "null".
     */
    private String generateDependencies() {
        var testConfiguration = getProject().getConfigurations().findByName("testImplementation");

        var sb = new StringBuilder();

        testConfiguration
                .getDependencies()
                .stream()
                .filter(d -> {
                    var dName = d.getName();

                    // Exclusion checks the artifact name only, so a dependency with one of these
                    // names is dropped whatever its group.
                    if (dName.equals("create-exercise") || dName.equals("logback-classic")) {
                        return false;
                    }

                    return true;
                })
                .forEach(d -> {
                    sb.append("  testImplementation '");
                    sb.append(d.getGroup());
                    sb.append(":");
                    sb.append(d.getName());
                    sb.append(":");
                    sb.append(d.getVersion());
                    sb.append("'\n");
                });

        return sb.toString();
    }

    /**
     * pluginManagement lists mavenLocal, so the generated project can resolve the hr.fer.grading
     * plugin from the local Maven repository.
     */
    private void createSettingsGradle(Path exercisePath) throws IOException {
        Path settingsFile = exercisePath.resolve("settings.gradle");
        deleteIfExists(settingsFile);

        Files.writeString(
                settingsFile,
                """
                pluginManagement {
                  repositories {
                    gradlePluginPortal()
                    mavenCentral()
                    mavenLocal()
                  }
                }
                                
                rootProject.name = '%s'
                """.formatted(getExerciseFileName().get()),
                StandardCharsets.UTF_8
        );
    }

    /**
     * Used for single files only, since Files.delete throws on a non-empty directory.
     */
    private void deleteIfExists(Path path) throws IOException {
        if (Files.exists(path)) {
            Files.delete(path);
        }
    }
}
