package orchestra2.node;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import orchestra2.kernel.FileID;
import orchestra2.kernel.IO;
import orchestra2.kernel.OrchestraReader;
import orchestra2.kernel.ReadException;

/**
 * The NodeInStream can read a datafile with the appropriate format.
 */
public class NodeInStream extends NodeStreamBase
{

	FileID file;
	OrchestraReader infile;
	Sweeper sweeper;

	ArrayList<NodeIOObject> ioobjects;
	ArrayList<NodeIOVar> dataSet;
	/**
	 * Factors apply only to the next Var: list and are cleared after it.
	 */
	ArrayList<String> factors;

	public NodeInStream()
	{
		this.ioobjects = new ArrayList<>();
		factors = null;  // Initially no factors present.
	}

	/**
	 * Counts how many lines of data the file has.
	 * @param file to analyse
	 * @return datapoints in file
	 * @throws IOException problems
	 * @throws ReadException problems
	 */
	public static int countData(FileID file) throws IOException, ReadException
	{
		NodeInStream ni = new NodeInStream();
		ni.open(file);
		int n = 0;
		// A null node reads values without copying them, and no IO objects are added.
		while (ni.read(null))
		{
			n++;
		}
		IO.println(file.name + " " + n + " datapoints.");
		ni.close();
		return n;
	}

	/**
	 * Opens the file with an expanding reader.
	 * @param file the file to read
	 * @throws IOException problems
	 * @throws ReadException problems
	 */
	public void open(FileID file) throws IOException, ReadException
	{
		this.file = file;
		infile = OrchestraReader.getExpandingFileReader(file);
	}

	private void readData(Node n) throws ReadException, IOException
	{
		// Values are read in Var: column order. A Var: line must come before the first Data: or
		// Default: line.
		Iterator<NodeIOVar> iter = dataSet.iterator();
		while (iter.hasNext())
		{
			NodeIOVar niv = iter.next();
			niv.setExtValue(infile.readDouble());
		}

		if (n != null)
		{
			ioobjects.forEach((ioo) -> ioo.copyToGlobal(n));
		}
	}

	/**
	 * Reads data from the input file. The bodies of Data:, Default:, and
	 * Sweep: commands are read while reading the data from the file.
	 * It is possible to read data with this method without knowing at all
	 * how it is structured. Providing node==null reads the data without
	 * copying it into a node.
	 * The inputfile can have an arbitrary number of datalines. The Var: list
	 * will be stored to be used in the current and all next read(.) calls until
	 * overridden by a new Var: list. A Default: line reads values into the
	 * variables without returning a node.
	 * Sweeps get priority over ready.
	 * Note that variables in the input file, that are not found in the nodetype
	 * are ignored.
	 * @param n the node to fill, or null
	 * @return true if the data was actually read, false if eof or Ready or error.
	 * @throws IOException Whatever
	 * @throws ReadException Something wrong in the inputfile?
	 */
	public boolean read(Node n) throws IOException, ReadException
	{
		if (infile == null)
		{
			return false;
		}
		// After EOF a running sweep still delivers nodes.
		if (infile.ready && sweeper == null)
		{
			return false;
		}

		boolean dataAvailable = false;          // Keep reading till data or ready or eof have happened.
		while (!dataAvailable)
		{
			if (infile.ready && sweeper == null)
			{
				return false;
			}
			else if (sweeper != null)
			{
				// Each sweep step yields a node without reading the file. When the sweep ends,
				// reading continues after it.
				if (sweeper.update_until_ready())
				{
					if (n != null)
					{
						ioobjects.forEach((ioo) -> ioo.copyToGlobal(n));
					}
					return true;
				}
				sweeper = null;
			}

			String word = infile.readWord();             // At this point Factor:, Var:, Data:, Default:, Sweep: etc can be expected.
			if (word.equalsIgnoreCase("Factor:"))
			{
				factors = readFactors(infile);
				word = infile.readWord();
			}
			if (word.equalsIgnoreCase("Var:"))
			{
				dataSet = readNewDataSet(infile, factors);
				factors = null;
				if (n != null)
				{
					// Each Var: list adds another IO object; earlier ones stay and are copied into
					// the node too.
					ioobjects.add(new NodeIOObject("", dataSet.iterator(), n.nodeType, true));
				}
				word = infile.readWord();
			}
			// Other words are skipped and the loop reads on.
			switch (word.toLowerCase())
			{
				case "data:":
				{
					readData(n);
					dataAvailable = true;
				}
				break;
				case "default:":
				{
					// Default: values stay in the variables; no node is filled and no value is
					// returned.
					readData(null);
				}
				break;
				case "sweep:":
				case "sweep{":
				{
					sweeper = new Sweeper(infile, dataSet);
					sweeper.start();
				}
				break;

				case "ready:":
					return false;
			}
		}
		return true;
	}

	public void close() throws IOException
	{
		if (infile != null)
		{
			infile.close();
		}
	}

}
