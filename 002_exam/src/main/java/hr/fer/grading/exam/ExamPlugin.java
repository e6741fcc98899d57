/*
 * Gradle plugin that adds five exam tasks and makes three of them depend on tasks inside every
 * included build. apply registers the tasks before wiring dependencies, because the wiring looks
 * them up by name. The included builds are the exercise projects whose includeBuild lines
 * createExamStructure appends to settings.gradle. The wiring therefore covers them only on a
 * Gradle run after those lines exist.
 */
package hr.fer.grading.exam;

import hr.fer.grading.exam.tasks.CreateExamStructureTask;
import hr.fer.grading.exam.tasks.GenerateAllResultsTask;
import hr.fer.grading.exam.tasks.GenerateGithubFilesTask;
import hr.fer.grading.exam.tasks.GenerateMoodleZipsTask;
import hr.fer.grading.exam.tasks.InitAllExercisesTask;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.tasks.TaskContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExamPlugin implements Plugin<Project> {

	private Logger log = LoggerFactory.getLogger(getClass());

		@Override
		public void apply(Project project) {
			registerTasks(project);
			registerTaskDependencies(project);
		}

		private void registerTasks(Project project) {
			TaskContainer tasks = project.getTasks();
			// Registration is lazy; each task object is created only when it is needed or looked
			// up by name.
			tasks.register("createExamStructure", CreateExamStructureTask.class);
			tasks.register("initAllExercises", InitAllExercisesTask.class);
			tasks.register("generateMoodleZips", GenerateMoodleZipsTask.class);
			tasks.register("generateGithubFiles", GenerateGithubFilesTask.class);
			tasks.register("gradeAllResults", GenerateAllResultsTask.class);
		}
		
		private void registerTaskDependencies(Project project) {
			Task initAllExercisesTask = project.getTasks().findByName("initAllExercises");
			// With no included builds this adds nothing, and initAllExercises runs only its own
			// logging action.
			project.getGradle().getIncludedBuilds().stream().forEach(ib -> {
				initAllExercisesTask.dependsOn(ib.task(":wrapper"));
				initAllExercisesTask.dependsOn(ib.task(":initExercise"));
			});
			
			Task generateMoodleZipsTask = project.getTasks().findByName("generateMoodleZips");
			project.getGradle().getIncludedBuilds().stream().forEach(ib -> {
				generateMoodleZipsTask.dependsOn(ib.task(":generateExerciseZip"));
			});
			
			Task generateGithubFilesTask = project.getTasks().findByName("generateGithubFiles");
			project.getGradle().getIncludedBuilds().stream().forEach(ib -> {
				generateGithubFilesTask.dependsOn(ib.task(":generateExercise"));
			});
		}
	}
