/*
 * Stand-in for the maker's Moodle grading application, which no registry serves: it collects the
 * score that each student's submission zip carries into one CSV file.
 */
package hr.fer.oop.grading.moodle;

import hr.fer.oop.grading.moodle.files.ExamConfiguration;
import hr.fer.oop.grading.moodle.files.ExamPropertiesLoader;
import hr.fer.oop.grading.moodle.files.VersionConfiguration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class App {

	private static final String RESULT_ENTRY = "submissionTelemetry/gradingResult.txt";

	private final Path basePath;

	public App(Path basePath) {
		this.basePath = basePath;
	}

	/** Writes results.csv (version,submission,score) into the results folder and prints it. */
	public void run() throws IOException {
		Properties properties = new Properties();
		try (Reader reader = Files.newBufferedReader(basePath.resolve("gradle.properties"), StandardCharsets.UTF_8)) {
			properties.load(reader);
		}
		Map<String, String> map = new HashMap<>();
		properties.stringPropertyNames().forEach(key -> map.put(key, properties.getProperty(key)));
		ExamPropertiesLoader loader = new ExamPropertiesLoader();
		loader.setKeyPrefix("hr.fer.exam.");
		loader.parseConfiguration(map);
		ExamConfiguration exam = loader.getExamConfiguration();

		Path resultsDir = basePath.resolve(exam.resultsDir());
		StringBuilder csv = new StringBuilder("version,submission,score\n");
		for (VersionConfiguration version : loader.getVersionConfigurations()) {
			Path versionDir = resultsDir.resolve(version.name());
			if (!Files.isDirectory(versionDir)) {
				continue;
			}
			List<Path> zips;
			try (Stream<Path> files = Files.walk(versionDir)) {
				zips = files.filter(p -> p.getFileName().toString().endsWith(".zip")).sorted().toList();
			}
			for (Path zip : zips) {
				csv.append(version.name()).append(',').append(zip.getFileName()).append(',').append(score(zip)).append('\n');
			}
		}
		Files.writeString(resultsDir.resolve("results.csv"), csv, StandardCharsets.UTF_8);
		System.out.print(csv);
	}

	/** The value of the grading result's "Score:" line, or "no result". */
	private String score(Path zip) throws IOException {
		try (ZipFile zipFile = new ZipFile(zip.toFile())) {
			ZipEntry entry = zipFile.getEntry(RESULT_ENTRY);
			if (entry != null) {
				try (BufferedReader reader = new BufferedReader(
						new InputStreamReader(zipFile.getInputStream(entry), StandardCharsets.UTF_8))) {
					for (String line = reader.readLine(); line != null; line = reader.readLine()) {
						if (line.startsWith("Score:")) {
							return line.substring("Score:".length()).trim();
						}
					}
				}
			}
		}
		return "no result";
	}
}
