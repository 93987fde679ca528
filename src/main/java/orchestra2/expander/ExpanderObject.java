package orchestra2.expander;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import orchestra2.kernel.ParameterList;

/**
 * An object defined by "@class: name(p1, p2){body}".
 */
public class ExpanderObject
{

	public String name;
	private final ParameterList parameters;
	private final String body;

	public ExpanderObject(String name, ParameterList parameters, String body)
	{
		this.name = name;
		this.parameters = parameters;
		this.body = body;
	}

	public String getBodytext()
	{
		return body;
	}

	public int getNrParameters()
	{
		return parameters.size();
	}

	/**
	 * The body with every parameter name (whole word) replaced by the argument at its position.
	 * All names are replaced in one pass, so an argument holding another parameter's name stays as
	 * it is.
	 */
	public String expand(ParameterList args)
	{
		if (parameters.size() == 0)
		{
			return body;
		}
		StringBuilder p = new StringBuilder();
		for (int i = 0; i < parameters.size(); i++)
		{
			p.append(i == 0 ? "\\b(" : "|").append(Pattern.quote(parameters.get(i)));
		}
		return Pattern.compile(p.append(")\\b").toString()).matcher(body)
			.replaceAll(m -> Matcher.quoteReplacement(args.get(parameters.index(m.group(1)))));
	}
}
