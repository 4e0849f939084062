/*
 * Writes a string to a file as bytes in the named encoding.
 */
package MITI.util.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

public class FileUtil
{
	public static final String UTF8 = "UTF-8";

	public static void writeContent(File file, String content, String encoding) throws IOException
	{
		// Creates the file or overwrites existing content; an unknown encoding name throws before
		// anything is written.
		Files.write(file.toPath(), content.getBytes(Charset.forName(encoding)));
	}
}
