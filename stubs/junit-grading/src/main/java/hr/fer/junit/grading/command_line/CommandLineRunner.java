/*
 * Stand-in for the maker's junit-grading runner, which no registry serves: runs the tests of a
 * package with the JUnit Platform launcher and scores them by the gradingMatrix.csv resource.
 */
package hr.fer.junit.grading.command_line;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectPackage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.TestTag;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.LauncherDiscoveryRequest;
import org.junit.platform.launcher.TagFilter;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.TestPlan;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;

/**
 * Arguments: -p package, -tg group ("all" for every test), -m mode (details or statistics).
 */
public class CommandLineRunner {

	/** One row of the grading matrix: a test group, the percent it takes off, its description. */
	record Group(String name, int minusPercent, String description) {
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> options = new LinkedHashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			options.put(args[i], args[i + 1]);
		}
		String mode = options.getOrDefault("-m", "normal");
		String group = options.getOrDefault("-tg", "all");

		LauncherDiscoveryRequestBuilder builder = LauncherDiscoveryRequestBuilder.request()
				.selectors(selectPackage(options.getOrDefault("-p", "")));
		if (!group.equals("all")) {
			builder.filters(TagFilter.includeTags(group));
		}
		LauncherDiscoveryRequest request = builder.build();
		Launcher launcher = LauncherFactory.create();
		List<Group> matrix = readMatrix();

		if (mode.equals("statistics")) {
			printStatistics(launcher.discover(request), matrix);
			return;
		}

		Set<String> failedGroups = new LinkedHashSet<>();
		launcher.execute(request, new TestExecutionListener() {
			@Override
			public void executionFinished(TestIdentifier test, TestExecutionResult result) {
				if (!test.isTest()) {
					return;
				}
				boolean passed = result.getStatus() == TestExecutionResult.Status.SUCCESSFUL;
				if (!passed) {
					test.getTags().forEach(tag -> failedGroups.add(tag.getName()));
				}
				if (mode.equals("details")) {
					System.out.println((passed ? "PASSED " : "FAILED ") + test.getLegacyReportingName() + " " + tagsOf(test)
							+ result.getThrowable().map(t -> ": " + t.getMessage()).orElse(""));
				}
			}
		});

		for (Group g : matrix) {
			if (failedGroups.contains(g.name())) {
				System.out.println(g.description());
			}
		}
		System.out.println("Score: " + score(matrix, failedGroups) + "%");
	}

	/** 100 less the minus percent of each group with a failing test, never below 0. */
	private static int score(List<Group> matrix, Set<String> failedGroups) {
		int score = 100;
		for (Group g : matrix) {
			if (failedGroups.contains(g.name())) {
				score -= g.minusPercent();
			}
		}
		return Math.max(0, score);
	}

	private static void printStatistics(TestPlan plan, List<Group> matrix) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		int all = 0;
		List<TestIdentifier> pending = new ArrayList<>(plan.getRoots());
		while (!pending.isEmpty()) {
			TestIdentifier id = pending.remove(0);
			pending.addAll(plan.getChildren(id));
			if (id.isTest()) {
				all++;
				id.getTags().forEach(tag -> counts.merge(tag.getName(), 1, Integer::sum));
			}
		}
		counts.forEach((name, count) -> System.out.println(name + ": " + count + " tests"));
		System.out.println("All: " + all + " tests");
		for (Group g : matrix) {
			if (!counts.containsKey(g.name())) {
				System.out.println("No tests in group: " + g.name());
			}
		}
	}

	private static String tagsOf(TestIdentifier test) {
		return test.getTags().stream().map(TestTag::getName).toList().toString();
	}

	/** The header row is skipped; the description may hold commas. */
	private static List<Group> readMatrix() throws IOException {
		List<Group> groups = new ArrayList<>();
		InputStream in = CommandLineRunner.class.getClassLoader().getResourceAsStream("gradingMatrix.csv");
		if (in == null) {
			return groups;
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			reader.lines().skip(1).filter(line -> !line.isBlank()).forEach(line -> {
				String[] parts = line.split(",", 3);
				groups.add(new Group(parts[0].trim(), Integer.parseInt(parts[1].trim()),
						parts.length > 2 ? parts[2].trim() : ""));
			});
		}
		return groups;
	}
}
