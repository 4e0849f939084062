/*
 * Writes rows to a writer as comma-separated lines, with every field quoted.
 */
package MITI.util.csv;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

public class CSVWriter
{
	private final Writer writer;

	public CSVWriter(Writer writer)
	{
		this.writer = writer;
	}

	public void writeNext(String[] fields)
	{
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < fields.length; i++)
		{
			if (i > 0)
				line.append(',');
			// A null field is written as an empty quoted field.
			String field = fields[i] == null ? "" : fields[i];
			// Each embedded double quote is doubled, so the value a"b is written as "a""b".
			line.append('"').append(field.replace("\"", "\"\"")).append('"');
		}
		line.append('\n');
		try
		{
			writer.write(line.toString());
		}
		catch (IOException e)
		{
			// Write failures are rethrown unchecked, so callers need not declare IOException for
			// each row.
			throw new UncheckedIOException(e);
		}
	}

	public void close() throws IOException
	{
		writer.close();
	}
}
