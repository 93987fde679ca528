package orchestra2.node;

import orchestra2.parser.Var;

/**
 * A local variable and the index of its value in a Node.
 */
public class NodeIOPair
{

	public Var localVar;
	int index;

	public NodeIOPair(Var localVar, int index)
	{
		this.localVar = localVar;
		this.index = index;
	}

	public void copyFromNode(Node n)
	{
		localVar.setValue(n.getvalue(index));
	}

	public void copyToNode(Node n)
	{
		n.setValue(index, localVar.getValue());
	}
}
