package orchestra2.kernel;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

import orchestra2.expander.Expander;
import orchestra2.parser.ParserException;

/**
 * The ParameterList is a list of strings read from a file OrchestraReader.
 * The strings may be separated by white space and/or commas. The whole list
 * may be enclosed in parentheses, or not.
 * <ul>
 * <li>White space on either end of a string is stripped.
 * <li>Quotes are allowed. Between quotes the separation rules and the
 *			stopping rules do not apply.
 * <li>Parameterlists always end before a comment "//" is encountered.
 * <li>Unquoted words that are present as Expander Objects are expanded.
 * <li>Unquoted words that start with @Evaluate: "xxx" are expanded into the 
 *     evaluated result. This could lead to infinite loops if the expressions
 *     contains @evaluate as well.
 *     
 * </ul>
 */
public class ParameterList
{

	private ArrayList<String> strings;              // The strings read are collected here.
	/**
	 * Format 1 applies when the list opens with '(': words are split at commas, blanks and line
	 * endings, and ')' ends the list.
	 */
	static final OrchestraReaderCharacterSet format1Separators = new OrchestraReaderCharacterSet(new int[]{',', ' ', '\t', '(', '\n', '\r'});
	static final OrchestraReaderCharacterSet format1Terminators = new OrchestraReaderCharacterSet(new int[]{')'});
	static final OrchestraReaderCharacterSet format1SepAndTerm = new OrchestraReaderCharacterSet(new int[]{',', ' ', '\t', '(', '\n', '\r', ')'});
	/**
	 * Format 2 applies otherwise: only blanks split words, and a line ending or a brace ends the
	 * list.
	 */
	static final OrchestraReaderCharacterSet format2Separators = new OrchestraReaderCharacterSet(new int[]{' ', '\t'});
	static final OrchestraReaderCharacterSet format2Terminators = new OrchestraReaderCharacterSet(new int[]{'\n', '\r', '}', '{'});
	/**
	 * Each SepAndTerm set is the union of the two sets before it; readUntil stops a word at either
	 * kind of character.
	 */
	static final OrchestraReaderCharacterSet format2SepAndTerm = new OrchestraReaderCharacterSet(new int[]{' ', '\t', '\n', '\r', '}', '{'});
	static final OrchestraReaderCharacterSet spaceOrTab = new OrchestraReaderCharacterSet(new int[]{'\t', ' '});

	
	/**
	 * Constructor for a parameterList out of a string.
	 * String is supposed to start with a (
	 * @param s the input string
	 */
	public ParameterList(String s)
	{
		this(new OrchestraReader(new StringReader(s)) );
	}

	/**
	 * Constructs a parameter list starting at the current position in the OrchestraReader.
	 * The parameterlist MAY start with an opening bracket. In that case it ends
	 * with a closing bracket or EOF, otherwise with a line ending, a brace or EOF.
	 * If the first char is a '(' then parameters are separated by commas,
	 * spaces, tabs and line endings.
	 * If the first char is NOT a ( then parameters are separated by spaces and tabs.
	 * Quotes cancel any separation and simply (following the opening quote) collect
	 * all up to the next quote.
	 * Parameterlists always end before a comment "//" is encountered.
	 * @param file the input source OrchestraReader
	 */
	public ParameterList(OrchestraReader file)
	{
		this(file,null);
		}
		
	/**
	 * Constructs a parameter list as above. When an expander is given,
	 * unquoted words that are present as Expander Objects are expanded and
	 * unquoted words that are evaluates are simply evaluated by means of
	 * Parser.evaluate(String). This could lead to infinite loops if the expressions
	 * contains @evaluate as well.
	 * @param file the input source OrchestraReader
	 * @param expander the expander used for expansion, or null
	 */
	public ParameterList(OrchestraReader file, Expander expander)
	{
		strings = new ArrayList<>();

		OrchestraReaderCharacterSet separators;
		OrchestraReaderCharacterSet terminators;
		OrchestraReaderCharacterSet separatorsAndTerminators;

		try
		{
			// Leading blanks are skipped before the format is chosen, so " (a b)" still reads as
			// format 1.
			file.readWhile(spaceOrTab);

			int c = file.read();

			if (c == '(')
			{ // The separators are , space \t and end chars are )
				separators = format1Separators;
				terminators = format1Terminators;
				separatorsAndTerminators = format1SepAndTerm;
			}
			else
			{ // And the other format: space and tab are separation chars, eol and braces are end chars.
				separators = format2Separators;
				terminators = format2Terminators;
				separatorsAndTerminators = format2SepAndTerm;
				// In format 2 the first character belongs to the first word, so it is pushed back.
				file.unread(c);
			}

			// EOF ends the list as well as a terminator does.
			while (!file.ready)
			{
				file.readWhile(separators);            // Skip whitespaces, tabs etc.
				StringBuilder s = new StringBuilder();
				int nextChar;
				if ((nextChar = file.read()) == '\"')
				{                 // if it starts with double quote, skip till end
					// Comment stripping is off between quotes so that "//" inside a quoted word is
					// kept. The previous setting is restored afterwards.
					boolean stripComment = file.stripComment;
					file.stripComment = false;
					s.append(file.readUntil('\"'));
					file.stripComment = stripComment;
					// Consumes the closing quote.
					file.read();
				}
				else if (nextChar == '@' && expander != null)
				{
					// maybe it is a "special on the fly" object or function call
					// get the name that follows, possibly without parentheses
					String name = file.readUntil(separatorsAndTerminators).toString();
					// The parameter list that follows is read without an expander and reattached,
					// e.g. "@name(a, b)", so the whole call is expanded in one go.
					if (expander.basket.isObjectName(name))
					{
						ParameterList p = new ParameterList(file);
						String functionCall = "@" + name + p.toString();
                                                try
                                                {
                                                    s.append( Expander.expandString(functionCall,expander) );
                                                }
                                                catch (ReadException pe)
                                                {
                                                    // On failure s stays empty, so this word adds
                                                    // nothing to the list.
                                                    IO.showMessage("Something went wrong trying to expand in a  parameterlist: " + 
                                                            functionCall + " "+pe.getMessage());
                                                }
					}
					else if (name.equalsIgnoreCase("Evaluate:"))
					{
						// Only the first parameter is expanded and evaluated; any further
						// parameters are read and dropped.
						ParameterList p = new ParameterList(file);
                                                try
                                                {
                                                    s.append(orchestra2.parser.Parser.evaluate(
                                                        Expander.expandString(p.get(0), expander)));
						}
                                                catch (ReadException | ParserException pe)
                                                {
                                                    IO.showMessage("Something went wrong trying to expand in a  parameterlist: "
                                                        +p.toString()+" "+pe.getMessage());
                                                }
					}
					else
					{
						// Unknown '@' words are kept as written.
						s.append("@").append(name);
					}

				}
				else
				{
					
					if (nextChar == '/')
					{ // if it starts with a '/', test for '//'
						nextChar = file.read();
						if (nextChar == '/')
						{
							// Both slashes are pushed back so the caller still sees the "//"
							// comment. The list ends with what was collected so far.
							file.unread('/');
							file.unread('/');
							return;
						}
						else
						{
							file.unread(nextChar);
							s.append('/').append(file.readUntil(separatorsAndTerminators));
						}
					}
					else
					{ // do not read the first char if it is a / for now.
						file.unread(nextChar);
						s.append(file.readUntil(separatorsAndTerminators));
					}
				}
				// Empty words, such as "" or a failed expansion, are not added.
				if (s.length() > 0)
				{
					strings.add(s.toString());  // and add it to the parameterList
				}
				nextChar = file.read();
				if (terminators.contains(nextChar))
				{            // Check for ')' as end char.
					// ')' belongs to the list and is consumed. Line endings and braces are pushed
					// back for the caller.
					if (nextChar != ')')
					  file.unread(nextChar);
					break;
				}
				else
				{
					file.unread(nextChar);
				}
			}
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Words are joined without quotes, e.g. ["a", "b c"] gives "(a, b c)". Reading that back gives
	 * three words.
	 */
	public String toString()
	{
		StringWriter s = new StringWriter();
		s.write("(");
		Iterator<String> iter = strings.iterator();
		while (iter.hasNext())
		{
			s.write(iter.next());
			if (iter.hasNext())
			{
				s.write(", ");
			}
		}
		s.write(")");
		return s.toString();
	}

	public int size()
	{
		return strings.size();
	}

	public String get(int i)
	{
		return strings.get(i);
	}

	public void set(int i, String s)
	{
		strings.set(i, s);
	}

	public Double getDouble(int i)
	{
		// Throws NumberFormatException when the word is not a number.
		return Double.parseDouble(strings.get(i));
	}

	public int index(String s)
	{
		return strings.indexOf(s);
	}

	public boolean contains(String s)
	{
		return index(s) >= 0;
	}
}
