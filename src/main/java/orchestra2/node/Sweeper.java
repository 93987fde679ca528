/*
 * Reads (name, from, to, steps) and finds that column in the data set. start resets the counter.
 * Each update_until_ready call sets the next value and returns false once steps + 1 values have
 * been given; from 0 to 10 with 4 steps gives 0, 2.5, 5, 7.5, 10.
 */
package orchestra2.node;

import java.util.ArrayList;

import orchestra2.kernel.OrchestraReader;
import orchestra2.kernel.ParameterList;
import orchestra2.kernel.ReadException;

/**
 * Steps one column of a data set from a start to an end value, giving steps + 1 values.
 */
public class Sweeper
{

	private final NodeIOVar variable;
	private final double from, to;
	private final int steps;
	private int i;

	public Sweeper(OrchestraReader r, ArrayList<NodeIOVar> dataSet) throws ReadException
	{
		ParameterList p = new ParameterList(r);
		variable = dataSet.stream().filter(v -> v.name.equals(p.get(0))).findFirst()
				.orElseThrow(() -> new ReadException("Sweep: " + p.get(0) + " is not in the Var: list"));
		from = p.getDouble(1);
		to = p.getDouble(2);
		steps = Integer.parseInt(p.get(3));
	}

	public void start()
	{
		i = 0;
	}

	public boolean update_until_ready()
	{
		if (i > steps)
		{
			return false;
		}
		// The value is in file units; setExtValue multiplies it by the column's factor.
		variable.setExtValue(from + (to - from) * i++ / steps);
		return true;
	}
}
