import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Windows Script Host (WScript) running the program's SchRun.vbs, and for the Windows Task
 * Scheduler that script registers a task with.
 *
 * Usage: java stubs/WScript.java <SchRun.vbs> <batch file> <start time as YYYY-MM-DDTHH:MM:SS>
 *
 * The arguments may carry the double quotes of a Windows command line; they are taken off as the host does.
 * The script must exist and be SchRun.vbs. The task "MAGiX_<batch file name without extension>" is created or
 * replaced in ScheduledTasks.txt beside the script, one task a line: name, start time, batch file, folder it
 * runs in (tab-separated). Exits 1, registering nothing, on a missing script or a malformed request.
 */
public class WScript {

	private static final DateTimeFormatter START = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss");

	public static void main(String[] args) throws IOException {
		List<String> arguments = new ArrayList<>();
		for (String arg : args) {
			arguments.add(arg.length() > 1 && arg.startsWith("\"") && arg.endsWith("\"") ? arg.substring(1, arg.length() - 1) : arg);
		}
		if (arguments.isEmpty()) {
			fail("Usage: WScript <script> [arguments]");
		}
		Path script = Path.of(arguments.get(0)).toAbsolutePath();
		if (!Files.isRegularFile(script)) {
			fail("Can not find script file \"" + script + "\".");
		}
		if (!script.getFileName().toString().equalsIgnoreCase("SchRun.vbs")) {
			fail("This stand-in runs SchRun.vbs only, not " + script.getFileName());
		}
		if (arguments.size() < 3) {
			fail("Usage: SchRun.vbs \"<batch file>\" \"<YYYY-MM-DDTHH:MM:SS>\"");
		}
		Path batchFile = Path.of(arguments.get(1));
		String startTime = arguments.get(2);
		try {
			LocalDateTime.parse(startTime, START);
		} catch (DateTimeParseException e) {
			fail("The task start time is not of the form YYYY-MM-DDTHH:MM:SS: " + startTime);
		}
		String fileName = batchFile.getFileName().toString();
		String taskName = "MAGiX_" + (fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName);
		Path folder = batchFile.getParent() == null ? Path.of("") : batchFile.getParent();

		Path tasks = script.resolveSibling("ScheduledTasks.txt");
		List<String> lines = new ArrayList<>();
		if (Files.exists(tasks)) {
			for (String line : Files.readAllLines(tasks, StandardCharsets.UTF_8)) {
				if (!line.startsWith(taskName + "\t")) {
					lines.add(line);
				}
			}
		}
		lines.add(String.join("\t", taskName, startTime, batchFile.toString(), folder.toString()));
		Files.write(tasks, lines, StandardCharsets.UTF_8);
		System.out.println("Scheduled " + taskName + " at " + startTime + ": " + batchFile);
	}

	private static void fail(String message) {
		System.err.println(message);
		System.exit(1);
	}
}
