/*
 * Defines a Gradle task in the "exercise" group whose annotated action method runs when the task
 * executes.
 */
package hr.fer.grading.exercise.tasks;

import org.gradle.api.DefaultTask;
import org.gradle.api.tasks.TaskAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Grade extends DefaultTask {

  /**
   * Dependency coordinate prefix in group:artifact: form, so a version must be appended.
   */
  private static final String JUNIT_GRADING = "hr.fer.grading:junit-grading:";
  private static final String LOGGING = "org.apache.logging.log4j:log4j-slf4j-impl:2.17.1";
  private Logger log = LoggerFactory.getLogger(this.getClass());

  public Grade() {
    super();
    // Group and description are what Gradle's task listing shows.
    setGroup("exercise");
    setDescription("Grade solution");
  }
  @TaskAction
  public void grade(){
  }
}
