/*
 * Holds the settings of the build script's `exercise` extension as lazy Gradle properties. The
 * plugin fills in defaults, and its tasks and dependency setup read the values only when needed,
 * so later assignments in the build script take effect.
 */
package hr.fer.grading.exercise;

import org.gradle.api.model.ObjectFactory;
import org.gradle.api.provider.Property;

public class CreateExerciseExtension {

    private Property<String> junitGradingVersion;
    private Property<String> markdownToHtmlVersion;
    private Property<String> exerciseName;
    private Property<String> solutionPrefix;

    public CreateExerciseExtension(ObjectFactory factory) {
        junitGradingVersion = factory.property(String.class);
        markdownToHtmlVersion = factory.property(String.class);
        exerciseName = factory.property(String.class);
        solutionPrefix = factory.property(String.class);
    }


    public Property<String> getJunitGradingVersion() {
        return junitGradingVersion;
    }

    public Property<String> getMarkdownToHtmlVersion() {
        return markdownToHtmlVersion;
    }

    /**
     * Returns the exercise name property. The plugin uses it as the base name of the zip and as
     * the folder whose entries the zip keeps, and passes it to both the init and generate tasks.
     */
    public Property<String> getName() {
        return exerciseName;
    }



    public Property<String> getSolutionPrefix() { return solutionPrefix; }
}
