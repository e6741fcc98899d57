/*
 * Holds the configurable prefix for submission archive names as a lazily evaluated Gradle
 * property.
 */
package hr.fer.grading;

import org.gradle.api.model.ObjectFactory;
import org.gradle.api.provider.Property;

public class GradingExtension {

    private Property<String> solutionPrefix;

    public GradingExtension(ObjectFactory factory) {
        this.solutionPrefix = factory.property(String.class);
    }

    public Property<String> getSolutionPrefix() {
        return solutionPrefix;
    }

}
