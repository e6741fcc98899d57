/*
 * Aggregate task whose action only logs; its work comes from the dependencies ExamPlugin adds on
 * each included build's wrapper and initExercise tasks.
 */
package hr.fer.grading.exam.tasks;

import org.gradle.api.DefaultTask;
import org.gradle.api.tasks.TaskAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitAllExercisesTask extends DefaultTask {

	private Logger log = LoggerFactory.getLogger(getClass());

	public InitAllExercisesTask() {
		setGroup("exam");
		setDescription("Runs in included projects wrapper and initExercise tasks");
	}

	@TaskAction
	public void init() {
		log.info("\tRunning task initAllExercises");
	}
}
