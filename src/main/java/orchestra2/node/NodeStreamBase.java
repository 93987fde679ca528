/*
 * Holds the number format and line-end settings of a node stream and reads a data set header: an
 * optional list of factors, then a list of names. Each name becomes a NodeIOVar whose factor is
 * taken from the same position.
 */
package orchestra2.node;

import java.io.IOException;
import java.util.ArrayList;

import orchestra2.kernel.OrchestraReader;
import orchestra2.kernel.ParameterList;

/**
 * Settings and list reading shared by NodeInStream and NodeOutStream.
 */
public abstract class NodeStreamBase
{

	public NodeType nodeType;
	public char dotcom = '.';
	public String eol = "\n";
	public String eolType = "n";
	public boolean withBracket;

	public ArrayList<String> readFactors(OrchestraReader r) throws IOException
	{
		ParameterList p = new ParameterList(r);
		ArrayList<String> words = new ArrayList<>();
		for (int i = 0; i < p.size(); i++)
		{
			words.add(p.get(i));
		}
		return words;
	}

	public ArrayList<NodeIOVar> readNewDataSet(OrchestraReader r, ArrayList<String> factors) throws IOException
	{
		ParameterList names = new ParameterList(r);
		ArrayList<NodeIOVar> dataSet = new ArrayList<>();
		for (int i = 0; i < names.size(); i++)
		{
			NodeIOVar v = new NodeIOVar(names.get(i));
			if (factors != null)
			{
				// The factors are matched by position, so the factor list needs at least as many
				// entries as there are names.
				v.factor = Double.parseDouble(factors.get(i));
			}
			dataSet.add(v);
		}
		int c = r.read();
		// A '}' right after the name list sets withBracket and is consumed; any other character is
		// pushed back.
		withBracket = c == '}';
		if (!withBracket)
		{
			r.unread(c);
		}
		return dataSet;
	}
}
