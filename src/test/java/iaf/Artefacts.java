package iaf;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

/**
 * A TestArtefacts folder for a test: the settings as the program ships them, and the files the test writes.
 */
final class Artefacts {

	static final String[] SETTINGS = { "KeywordDriven", "EnvironmentDetails", "TestManagementDetails", "CTAD",
			"GridDetails", "MobileDeviceInfo", "BrowserStackMultiBrowser", "ExperitestMultiBrowser" };

	final Path root;

	/** A folder of the given name in the working directory, with the shipped settings. */
	Artefacts(String name) throws IOException {
		root = Path.of(IAFProperties.WORKING_DIRECTORY, name);
		Files.createDirectories(root);
		for (String settings : SETTINGS) {
			try (InputStream in = Artefacts.class.getResourceAsStream("/config/" + settings + ".properties")) {
				Files.copy(in, root.resolve(settings + ".properties"), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Writes the file under the folder, one line a row. */
	Artefacts write(String relativePath, String... lines) throws IOException {
		Path file = root.resolve(relativePath);
		Files.createDirectories(file.getParent());
		Files.writeString(file, String.join("\n", lines) + "\n");
		return this;
	}

	/** Appends settings to one of the settings files. */
	Artefacts set(String settings, String... lines) throws IOException {
		Path file = root.resolve(settings + ".properties");
		Files.writeString(file, Files.readString(file) + "\n" + String.join("\n", lines) + "\n");
		return this;
	}

	String path() {
		return root.toString();
	}
}
