package orchestra2.kernel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.prefs.Preferences;

/**
 * Opens files by name; relative names resolve against the preferred directory.
 */
public class FileBasket
{

	private static String directory = System.getProperty("user.dir");

	public static String getPreferences()
	{
		directory = Preferences.userNodeForPackage(FileBasket.class).get("directory", System.getProperty("user.dir"));
		return directory;
	}

	private static File file(String name)
	{
		File f = new File(name);
		return f.isAbsolute() ? f : new File(directory, name);
	}

	public static boolean fileExists(FileBasket fb, String name)
	{
		return file(name).exists();
	}

	public static Writer getFileWriter(FileBasket fb, String name) throws IOException
	{
		return new FileWriter(file(name));
	}

	// The text is read at once, so no file stays open; a missing file reads as empty.
	public static Reader getFileReader(FileBasket fb, String name) throws IOException
	{
		File f = file(name);
		return new StringReader(f.exists() ? new String(Files.readAllBytes(f.toPath())) : "");
	}
}
