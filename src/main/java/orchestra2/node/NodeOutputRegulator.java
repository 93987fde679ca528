package orchestra2.node;

import orchestra2.kernel.ParameterList;

/**
 * Gives output once for each of the values v1, v2, ... that a node variable reaches.
 */
public class NodeOutputRegulator
{

	private final ParameterList p;    // (name, v1, v2, ...)
	private final int index;
	private int next = 1;

	public NodeOutputRegulator(ParameterList p, NodeType t)
	{
		this.p = p;
		index = t.index(p.get(0));
	}

	public boolean isOutputRequired(Node n)
	{
		boolean required = false;
		while (next < p.size() && n.getvalue(index) >= p.getDouble(next))
		{
			next++;
			required = true;
		}
		return required;
	}

	@Override
	public String toString()
	{
		return "Output_At: " + p;
	}
}
