/*
 * Stand-in for the maker's Markdown converter, which no registry serves: commonmark turns the
 * Markdown into HTML.
 */
package hr.fer.tel.markdown;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class MdToHtmlConverter {

	private final Reader markdown;

	public MdToHtmlConverter(Reader markdown) {
		this.markdown = markdown;
	}

	/** Writes the Markdown as a UTF-8 HTML page; the reader is closed. */
	public void convertAndSave(Path htmlPath) throws IOException {
		String body;
		try (Reader reader = markdown) {
			body = HtmlRenderer.builder().build().render(Parser.builder().build().parseReader(reader));
		}
		Files.writeString(htmlPath, "<!DOCTYPE html>\n<html>\n<head><meta charset=\"UTF-8\"></head>\n<body>\n" + body
				+ "</body>\n</html>\n", StandardCharsets.UTF_8);
	}
}
