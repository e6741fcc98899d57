/*
 * Stand-in for the maker's Moodle grading library, which no registry serves.
 */
package hr.fer.oop.grading.moodle.files;

/** The exam's settings read from gradle.properties. */
public record ExamConfiguration(String examPrefix, String resultsDir, String pluginCreateExerciseVersion,
		String pluginEdgarAssertionsVersion) {
}
