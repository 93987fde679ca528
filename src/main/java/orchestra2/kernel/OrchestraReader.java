/*
 * Wraps a Reader with a pushback stack that is read before the source, so any number of characters
 * can be unread and are read back last-unread-first. When stripComment is set, read drops "//"
 * through to the end of the line but still returns the newline. The word, line and number reads
 * build on until, which leaves its stop character unread. ready is set at end of input and cleared
 * by unread.
 */
package orchestra2.kernel;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.function.IntPredicate;

import orchestra2.expander.Expander;

/**
 * A Reader with unlimited pushback, "//" comment stripping and word reading.
 */
public class OrchestraReader extends Reader
{

	private static final OrchestraReaderCharacterSet white = new OrchestraReaderCharacterSet(new int[]{' ', '\t', '\n', '\r'});
	private final Reader in;
	private final StringBuilder pushback = new StringBuilder();   // a stack: the last char is read first
	public boolean ready;
	public boolean stripComment = true;

	public OrchestraReader(Reader in)
	{
		this.in = in;
	}

	private int next() throws IOException
	{
		int n = pushback.length();
		if (n == 0)
		{
			return in.read();
		}
		// The last pushed character is returned first.
		char c = pushback.charAt(n - 1);
		pushback.setLength(n - 1);
		return c;
	}

	public int read() throws IOException
	{
		int c = next();
		// A lone '/' is returned as it is, with the following character pushed back.
		if (c == '/' && stripComment)
		{
			int d = next();
			if (d == '/')
			{
				do
				{
					// The comment text is consumed, and the '\n' or -1 that ends it becomes the
					// returned character.
					c = next();
				}
				while (c != '\n' && c != -1);
			}
			else
			{
				unread(d);
			}
		}
		if (c == -1)
		{
			ready = true;
		}
		return c;
	}

	public void unread(int c)
	{
		// -1 is ignored, so until can unread whatever stopped it, even end of input.
		if (c != -1)
		{
			pushback.append((char) c);
			ready = false;
		}
	}

	public int read(char[] b, int off, int len) throws IOException
	{
		int n = 0;
		int c;
		while (n < len && (c = read()) != -1)
		{
			b[off + n++] = (char) c;
		}
		// Returns -1 only when nothing was read and len > 0, as the Reader contract asks.
		return n == 0 && len > 0 ? -1 : n;
	}

	public void close() throws IOException
	{
		in.close();
	}

	// Reads up to the first char that matches stop (or EOF), which stays unread.
	private String until(IntPredicate stop) throws IOException
	{
		StringBuilder s = new StringBuilder();
		int c;
		while (!stop.test(c = read()) && c != -1)
		{
			s.append((char) c);
		}
		// The character that matched stop is pushed back for the next read.
		unread(c);
		return s.toString();
	}

	public void readWhile(OrchestraReaderCharacterSet s) throws IOException
	{
		until(c -> !s.contains(c));
	}

	public String readUntil(int c) throws IOException
	{
		return until(x -> x == c);
	}

	public String readUntil(OrchestraReaderCharacterSet s) throws IOException
	{
		return until(s::contains);
	}

	public String readWord() throws IOException
	{
		readWhile(white);
		// Leading whitespace is skipped; at end of input the word is empty.
		return readUntil(white);
	}

	public double readDouble() throws IOException, ReadException
	{
		String w = readWord();
		try
		{
			return Double.parseDouble(w);
		}
		catch (NumberFormatException e)
		{
			throw new ReadException("Not a number: \"" + w + "\"");
		}
	}

	public int readInt() throws IOException
	{
		// A NumberFormatException propagates unwrapped here, unlike in readDouble.
		return Integer.parseInt(readWord());
	}

	public String readLine() throws IOException
	{
		String s = readUntil('\n');
		// This consumes the '\n', and a trailing '\r' from CRLF input is removed.
		read();
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	public static OrchestraReader getOrchestraFileReader(FileID f) throws IOException
	{
		return new OrchestraReader(FileBasket.getFileReader(f.basket, f.name));
	}

	public static OrchestraReader getExpandingFileReader(FileID f) throws IOException, ReadException
	{
		StringWriter w = new StringWriter();
		// The whole file is expanded into memory first, and the returned reader reads that
		// expanded text.
		new Expander().expand(getOrchestraFileReader(f), w, f.basket);
		return new OrchestraReader(new StringReader(w.toString()));
	}
}
