package orchestra2.node;

import orchestra2.parser.Var;

/**
 * A column of a data file; the file value times factor is the internal value.
 */
public class NodeIOVar extends Var
{

	public double factor = 1;

	public NodeIOVar(String name)
	{
		super(name, 0);
	}

	public void setExtValue(double x)
	{
		setValue(x * factor);
	}

	public double getExtValue()
	{
		return getValue() / factor;
	}
}
