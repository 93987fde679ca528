/*
 * Builds the variable layout of a node type. Names start with "nodenr" at index 0, and variables
 * from files and calculators are added without duplicates, while statics are collected separately.
 * initialise fixes nrVars as the count of ordinary names and appends the static names after them,
 * so static i sits at index nrVars + i with value staticValues[i]. Call initialise after all
 * additions, because a name added later would land after the statics.
 */
package orchestra2.node;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import orchestra2.calculator.Calculator;
import orchestra2.kernel.FileBasket;
import orchestra2.kernel.FileID;
import orchestra2.kernel.OrchestraReader;
import orchestra2.kernel.ParameterList;
import orchestra2.kernel.ReadException;
import orchestra2.parser.Var;
import orchestra2.tasks.CalculatorPool;

/**
 * The NodeType holds the names and default values shared by all nodes of a type.
 */
public class NodeType
{

	public ArrayList<String> names;
	public ArrayList<Double> defaultValues;
	public double[] staticValues;
	public int nrVars;
	public boolean isInitialised;
	public ArrayList<String> outputvariables = new ArrayList<>();
	private final LinkedHashMap<String, Double> statics = new LinkedHashMap<>();

	public NodeType()
	{
		names = new ArrayList<>(List.of("nodenr"));
		defaultValues = new ArrayList<>(List.of(0.0));
	}

	public void addVariable(String name, double defaultValue)
	{
		// A name that is already static is refused, so every name has exactly one index.
		if (!names.contains(name) && !statics.containsKey(name))
		{
			names.add(name);
			defaultValues.add(defaultValue);
		}
	}

	public void addStaticVariable(String name, double value)
	{
		if (!names.contains(name))
		{
			// For a static name, the first value given is kept.
			statics.putIfAbsent(name, value);
		}
	}

	public void initialise()
	{
		nrVars = names.size();
		names.addAll(statics.keySet());
		staticValues = statics.values().stream().mapToDouble(Double::doubleValue).toArray();
		isInitialised = true;
	}

	public int index(String name)
	{
		// Gives -1 for an unknown name.
		return names.indexOf(name);
	}

	public void useAllGlobalFileVariables(ArrayList<String> files, FileBasket fb, boolean output) throws ReadException
	{
		try
		{
			for (String f : files)
			{
				try (OrchestraReader r = OrchestraReader.getExpandingFileReader(new FileID(fb, f)))
				{
					while (!r.ready)
					{
						// Only "Var:" lists are used; every other word is skipped one word at a
						// time until the reader reports end of input.
						if (r.readWord().equalsIgnoreCase("Var:"))
						{
							ParameterList p = new ParameterList(r);
							for (int i = 0; i < p.size(); i++)
							{
								addVariable(p.get(i), 0);
								if (output && !outputvariables.contains(p.get(i)))
								{
									outputvariables.add(p.get(i));
								}
							}
						}
					}
				}
			}
		}
		catch (IOException e)
		{
			throw new ReadException(e.getMessage());
		}
	}

	public void useAllGlobalCalculatorVariables(CalculatorPool pool)
	{
		ArrayList<Calculator> calculators = pool.getAllCalculators();
		for (Calculator c : calculators)
		{
			ArrayList<Var> globals = c.variables.getGlobalVariables();
			for (Var v : globals)
			{
				// The default is the current value of the calculator Var, so the first calculator
				// to add a name decides it.
				addVariable(v.name, v.getValue());
			}
		}
	}
}
