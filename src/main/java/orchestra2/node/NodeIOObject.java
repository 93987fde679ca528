/*
 * Links local variables to value positions in a node by name, with an optional prefix, and copies
 * values between them in both directions. A constructor builds the pair list once. The first copy
 * call in each direction turns the list into an array that later calls reuse. copyToGlobal and
 * copyToGlobalFromCalculator fill and read the same array.
 */
package orchestra2.node;

import java.util.ArrayList;
import java.util.Iterator;

import orchestra2.kernel.IO;
import orchestra2.parser.Var;
import orchestra2.parser.VarGroup;

/**
 * The NodeIOObject contains of a list of pairs:
 * a local variable and the index of the matching value in a Node.
 */
public final class NodeIOObject
{

	private ArrayList<NodeIOPair> nodeIOPairs;
	private NodeIOPair[] toLocalList;
	/**
	 * Filled by whichever of copyToGlobal or copyToGlobalFromCalculator runs first; later calls of
	 * either method reuse it.
	 */
	private NodeIOPair[] toGlobalList;

	public NodeIOObject(String prefix, Iterator<? extends Var> locals, NodeType nd)
	{
		this(prefix, locals, nd, false);
	}

	public NodeIOObject(String prefix, Iterator<? extends Var> locals, NodeType nd, boolean warning)
	{
		nodeIOPairs = new ArrayList<>();
		while (locals.hasNext())
		{
			Var next = locals.next();
			String name = next.name;
			boolean found = false;
			for (String s : nd.names)
			{
				// A local matches when its name is the prefix plus a node name; with prefix "c_",
				// the local "c_pH" pairs with node name "pH". Only the first matching node name is
				// used.
				if (name.equals(prefix + s))
				{
					nodeIOPairs.add(new NodeIOPair(next, nd.index(s)));
					found = true;
					break;
				}
			}
			if (!found && warning)
			{
				IO.println("Warning: Variable " + name + " was defined in inputfile, but not used in nodes!");
			}
		}
	}

	public NodeIOObject(String prefix, VarGroup vG, NodeType nd)
	{
		nodeIOPairs = new ArrayList<>();
		// The index is the position in the iteration over nd.names, not the result of nd.index(s).
		int index = 0;
		ArrayList<Var> found = new ArrayList<>();
		for (String s : nd.names)
		{
			Var v = vG.get(prefix + s);
			if (v != null)
			{
				// vG can return the same Var for two names; only the first name gets a pair.
				if (!found.contains(v))
				{ // Avoid duplicates.
					found.add(v);
					nodeIOPairs.add(new NodeIOPair(v, index));
				}
			}
			index++;
		}
	}

	public void copyToLocal(Node fromThis)
	{
		// The first call builds the cached array and copies in the same pass.
		if (toLocalList == null)
		{
			ArrayList<NodeIOPair> list = new ArrayList<>();
			for (NodeIOPair nA : nodeIOPairs)
			{
				list.add(nA);
				nA.copyFromNode(fromThis);
			}
			toLocalList = list.toArray(new NodeIOPair[0]);
		}
		else
		{
			for (NodeIOPair p : toLocalList)
			{
				p.copyFromNode(fromThis);
			}
		}
	}

	public void copyToGlobal(Node toThis)
	{
		if (toGlobalList == null)
		{
			ArrayList<NodeIOPair> list = new ArrayList<>();
			// Pairs whose local variable is an equation are never written back into the node.
			nodeIOPairs.stream().filter((nA) -> (!nA.localVar.isEquation)).forEachOrdered((nA) ->
			{
				list.add(nA);
				nA.copyToNode(toThis);
			});
			toGlobalList = list.toArray(new NodeIOPair[0]);
		}
		else
		{
			for (NodeIOPair p : toGlobalList)
			{
				p.copyToNode(toThis);
			}
		}
	}

	public void copyToGlobalFromCalculator(Node toThis)
	{
		if (toGlobalList == null)
		{
			ArrayList<NodeIOPair> list = new ArrayList<>();
			nodeIOPairs.stream().filter((nA) -> (!nA.localVar.isEquation)).forEachOrdered((nA) ->
			{
				list.add(nA);
				nA.copyToNode(toThis);
			});
			toGlobalList = list.toArray(new NodeIOPair[0]);
		}
		else
		{
			for (NodeIOPair p : toGlobalList)
			{
				p.copyToNode(toThis);
			}
		}
	}

}
