/*
 * Scaffolds an exercise author's project in the project directory. The task creates the source,
 * markdown, template and test directories, writes a grading matrix holding only its header, then
 * copies two markdown templates and an image from the classpath. The directory step must run first
 * because Files.copy does not create missing parent directories. Existing files are overwritten,
 * and each IOException is rethrown unchecked so the task fails.
 */
package hr.fer.grading.exercise.tasks;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.gradle.api.DefaultTask;
import org.gradle.api.provider.Property;
import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.TaskAction;

public abstract class InitExercise extends DefaultTask {

    /**
     * Base name of the two markdown files, <name>.md and <name>_EN.md, which are the names
     * GenerateExercise later looks up.
     */
    @Input
    public abstract Property<String> getExerciseFileName();

    public InitExercise() {
        setGroup("exercise");
        setDescription("Initialize project");
    }

    @TaskAction
    public void initExercise() {
        Path projectDir = getProject().getProjectDir().toPath();

        // The markdown and res directories must exist before the templates are copied into them.
        createProjectStructure(projectDir);
        createExerciseMdTemplate(projectDir);
    
        System.out.println("Exercise initialized!");    
    }

    private void createProjectStructure(Path projectDir) {
        try {
            Files.createDirectories(projectDir.resolve("src/main/java"));
            Files.createDirectories(projectDir.resolve("src/main/markdown/res"));
            Files.createDirectories(projectDir.resolve("src/main/template/java"));
            Files.createDirectories(projectDir.resolve("src/main/template/resources"));
            Files.createDirectories(projectDir.resolve("src/test/java"));
            Files.createDirectories(projectDir.resolve("src/test/resources"));
            
        

            // writeString truncates an existing file by default, so rerunning the task resets the
            // matrix to its three-column header and drops any rows.
            Files.writeString(
                projectDir.resolve("src/test/resources/gradingMatrix.csv"), 
                "test group,minus percent,description\n", 
                StandardCharsets.UTF_8
            );
        } catch (IOException e) {
            throw new RuntimeException("Can not create project structure", e);
        }
    }

    private void createExerciseMdTemplate(Path projectDir) {
        Path exerciseMdPath = projectDir.resolve("src/main/markdown/" + getExerciseFileName().get() + ".md");
        // The leading slash resolves the resource from the classpath root rather than from this
        // class's package.
        try (var inputStream = getClass().getResourceAsStream("/zadatak.md")) {
            copyAndOverwrite(inputStream, exerciseMdPath);

        } catch (IOException e) {
            throw new RuntimeException("Can not create markdown template", e);
        }

        Path exerciseEnMdPath = projectDir.resolve("src/main/markdown/" + getExerciseFileName().get() + "_EN.md");
        try (var inputStream = getClass().getResourceAsStream("/zadatak_EN.md")) {
            copyAndOverwrite(inputStream, exerciseEnMdPath);

        } catch (IOException e) {
            throw new RuntimeException("Can not create markdown template", e);
        }

        // Placed under markdown/res, the folder that GenerateExercise copies into the exercise as
        // res.
        Path vidljivostPngPath = projectDir.resolve("src/main/markdown/res/vidljivost.png");
        try (var inputStream = getClass().getResourceAsStream("/res/vidljivost.png")) {
            copyAndOverwrite(inputStream, vidljivostPngPath);

        } catch (IOException e) {
            throw new RuntimeException("Can not create png in MD template", e);
        }
    }

    /**
     * Deletes the target first because Files.copy from a stream throws when the target exists and
     * no replace option is given.
     */
    private void copyAndOverwrite(InputStream sourceStream, Path destinationPath) throws IOException {
        if (Files.exists(destinationPath)) {
            Files.delete(destinationPath);
        }

        Files.copy(sourceStream, destinationPath);
    }
}
