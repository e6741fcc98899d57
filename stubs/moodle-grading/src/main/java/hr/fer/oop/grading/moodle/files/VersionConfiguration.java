/*
 * Stand-in for the maker's Moodle grading library, which no registry serves.
 */
package hr.fer.oop.grading.moodle.files;

/** One version of the exam and how many exercises it has. */
public record VersionConfiguration(String name, int noExercises, String exerciseSolutionPrefix) {
}
