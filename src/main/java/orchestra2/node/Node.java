package orchestra2.node;

import java.io.IOException;
import java.util.Iterator;
import java.util.stream.IntStream;

import orchestra2.kernel.FileID;
import orchestra2.kernel.ReadException;

/**
 * A Node holds the values of the variables of a single node.
 * The Node has a nodeType, a pointer type,
 * that stores central node information
 */
public class Node
{

	public NodeType nodeType;
	double[] values;     // values[0] is not copied by clone(Node) or nodeBetween().

	/**
	 * Constructs a node with initial values as defined in the type.
	 * @param ndT	the NodeType that defines the content
	 */
	public Node(NodeType ndT)
	{
		nodeType = ndT;            
		// The nodeType setup is done in a synchronized way:
		synchronized (ndT)
		{
			if (!ndT.isInitialised)
			{
				ndT.initialise();
			}
		}
		values = new double[nodeType.nrVars];
		// defaultValues must hold at least nrVars entries, or next() throws.
		Iterator<Double> v = ndT.defaultValues.iterator();
		for (int i = 0; i < ndT.nrVars; i++)
		{
			values[i] = v.next();
		}
	}

	/**
	 * Returns a value out of the node.
	 * @param i the index of the requested value. Indices beyond the node variables refer to static values, a negative index returns 0.
	 * @return the reqested value
	 */
	public double getvalue(int i)
	{
		if (i < 0)
		{
			return 0.;
		}
		else if (i < nodeType.nrVars)
		{
			return values[i];
		}
		else
		{
			// Indices from nrVars up address staticValues, which all nodes of the type share. E.g.
			// nrVars 5 and i 7 give staticValues[2].
			return nodeType.staticValues[i - nodeType.nrVars];
		}
	}

	/**
	 * Sets a value in the node.
	 * @param i	the index of the value to set
	 * @param value	the value
	 */
	public void setValue(int i, double value)
	{
		if (i < 0)
		{
			return;
		}
		else if (i < nodeType.nrVars)
		{
			values[i] = value;
		}
		else
		{
			// Writes to the shared static array, so every node of this type sees the change.
			nodeType.staticValues[i - nodeType.nrVars] = value;
		}
	}

	/**
	 * The values in the current node are changed, reusing the node object.
	 * In particular it does not have to be of the same type being cloned.
	 * @param toCopy the node whose values are copied
	 */
	public synchronized void clone(Node toCopy)
	{
		if (this.nodeType == toCopy.nodeType)
		{
			// With the same type, values 1..nrVars-1 are copied and values[0] keeps its current
			// value.
			System.arraycopy(toCopy.values, 1, this.values, 1, nodeType.nrVars - 1);
		}
		else
		{
			// With different types, values are matched by name. Names missing in toCopy keep their
			// current value.
			for (String name : this.nodeType.names)
			{
				int i1 = toCopy.nodeType.index(name);
				if (i1 >= 0)
				{
					this.setValue(nodeType.index(name), toCopy.getvalue(i1));
				}
			}
		}
	}

	/**
	 * Interpolates between node n1 and n2, timewise from 0 to 1 and return result in current node.
	 * @param n1 start value
	 * @param n2 final value
	 * @param t interpolation factor 0.0 .. 1.0.
	 */
	public void nodeBetween(Node n1, Node n2, double t)
	{
		// t 0 gives n1, t 1 gives n2, t 0.25 gives 0.75*n1 + 0.25*n2. Both nodes must have at
		// least this node's nrVars values.
		IntStream.range(1, this.nodeType.nrVars).forEach(p -> values[p] = ((1.0 - t) * n1.values[p] + t * n2.values[p]));
	}

	/**
	 * Returns a cloned copy of the node.
	 * @return a copy of the node
	 */
	public Node clone()
	{
		// values[0] of the copy is the type default, because clone(Node) skips it.
		Node toReturn = new Node(nodeType);
		toReturn.clone(this);
		return toReturn;
	}

	/**
	 * Returns true if the node contains "NaN" or an infinite value at least Once.
	 * @return true is a NaN was encountered
	 */
	public boolean containsNaN()
	{
		// Only this node's own values are checked; static values are not.
		for (int i = values.length - 1; i >= 0; i--)
		{
			if (Double.isNaN(values[i]) || Double.isInfinite(values[i]))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Dumps the content of this node in celldump.dat for analysing or debugging
	 * @throws ReadException something went wrong
	 * @throws IOException the file could not be written
	 */
	public void dumpCell() throws ReadException, IOException
	{
		NodeOutStream celldump = new NodeOutStream();
		celldump.open(new FileID(null, "celldump.dat"), this.nodeType);
		celldump.write(this);
		celldump.close();

	}
}
