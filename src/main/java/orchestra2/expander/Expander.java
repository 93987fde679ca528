/*
 * Copies characters from reader to writer with comment stripping turned off, so "//" lines pass
 * through untouched and unexpanded. On '@' it reads an identifier. "@class:" stores a
 * brace-balanced body in the basket, "@include:" expands the named file into the same output, and
 * "@scan:" expands each parameter into a discarded writer, so only the definitions it makes
 * remain. "@name(" calls a known object and expands its substituted body again. Any other '@' word
 * is copied as it is.
 */
package orchestra2.expander;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import orchestra2.kernel.FileBasket;
import orchestra2.kernel.FileID;
import orchestra2.kernel.OrchestraReader;
import orchestra2.kernel.OrchestraReaderCharacterSet;
import orchestra2.kernel.ParameterList;
import orchestra2.kernel.ReadException;

/**
 * Copies text while handling "@class:", "@include:", "@scan:" and calls of the objects in its
 * basket.
 */
public class Expander
{

	private static final OrchestraReaderCharacterSet identifier = new OrchestraReaderCharacterSet(
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_".chars().toArray());
	public ObjectBasket basket = new ObjectBasket();

	public void expand(OrchestraReader in, Writer out, FileBasket fb) throws ReadException, IOException
	{
		in.stripComment = false;
		int c;
		while ((c = in.read()) != -1)
		{
			// Two characters are read so that "//" can be detected; d is pushed back whenever it
			// is not used.
			int d = in.read();
			if (c == '/' && d == '/')
			{
				// readUntil leaves the '\n' unread, so the next loop copies it.
				out.write("//" + in.readUntil('\n'));
			}
			else if (c == '@')
			{
				StringBuilder sb = new StringBuilder();
				for (; identifier.contains(d); d = in.read())
				{
					sb.append((char) d);
				}
				String name = sb.toString();
				if (d == ':' && name.equalsIgnoreCase("class"))
				{
					String oname = in.readUntil('(').trim();
					ParameterList params = new ParameterList(in);
					in.readUntil('{');
					// This steps past the '{', so depth starts at 1 and the closing '}' is not
					// appended; "{a{b}c}" gives the body "a{b}c".
					in.read();
					StringBuilder body = new StringBuilder();
					for (int depth = 1; (d = in.read()) != -1; body.append((char) d))
					{
						if (d == '{')
						{
							depth++;
						}
						else if (d == '}' && --depth == 0)
						{
							break;
						}
					}
					basket.add(new ExpanderObject(oname, params, body.toString()));
				}
				else if (d == ':' && name.equalsIgnoreCase("include"))
				{
					// The file name is the first parameter, resolved through the same basket.
					expand(OrchestraReader.getOrchestraFileReader(new FileID(fb, new ParameterList(in).get(0))), out, fb);
				}
				else if (d == ':' && name.equalsIgnoreCase("scan"))
				{
					ParameterList p = new ParameterList(in);
					for (int i = 0; i < p.size(); i++)
					{
						// The output is thrown away; only objects defined while expanding stay in
						// the basket.
						expand(new OrchestraReader(new StringReader(p.get(i))), new StringWriter(), fb);
					}
				}
				else if (d == '(' && basket.isObjectName(name))
				{
					in.unread(d);
					ParameterList args = new ParameterList(in, this);
					ExpanderObject o = basket.getObject(name, args.size());
					if (o == null)
					{
						throw new ReadException("No object " + name + " with " + args.size() + " parameters");
					}
					// The substituted body is expanded by this same expander, so nested calls and
					// definitions share its basket.
					out.write(expandString(o.expand(args), this));
				}
				else
				{
					// Any other word, with its ':' if any, is copied as it is.
					in.unread(d);
					out.write("@" + name);
				}
			}
			else
			{
				in.unread(d);
				out.write(c);
			}
		}
	}

	public static String expandString(String s) throws ReadException
	{
		// A fresh expander knows only the VersionInfo object.
		return expandString(s, new Expander());
	}

	public static String expandString(String s, Expander e) throws ReadException
	{
		StringWriter w = new StringWriter();
		try
		{
			e.expand(new OrchestraReader(new StringReader(s)), w, null);
		}
		catch (IOException x)
		{
			throw new ReadException(x.getMessage());
		}
		return w.toString();
	}
}
