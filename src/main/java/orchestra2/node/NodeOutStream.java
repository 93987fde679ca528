package orchestra2.node;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

import orchestra2.expander.Expander;
import orchestra2.kernel.FileBasket;
import orchestra2.kernel.FileID;
import orchestra2.kernel.IO;
import orchestra2.kernel.OrchestraReader;
import orchestra2.kernel.ParameterList;
import orchestra2.kernel.ReadException;

/**
 * The NodeOutStream can write to a datastream with the appropriate format.
 * It is a simple Node writer that can output datafiles
 * readable by the NodeInStream
 */
public class NodeOutStream extends NodeStreamBase
{

	FileID file;
	Writer outfile;
	int output_every_n;          // n is the number of nodes betweeen two output sets(lines)
	int n;                       // used for internal counting
	int fieldWidth;
	int nrDigits;
	NodeIOObject iob;
	NodeOutputRegulator outputRegulator;
	String outputFormatClassBodyText = null;    // This is a printable string. Written to the output file 
	StringBuilder defaultFormatText;            // This is a printable string. In case no format object is found.
	boolean includeVersionInfo;
	boolean includeHeaderText;
	ArrayList<String> factors;
	ArrayList<NodeIOVar> dataSet;
	boolean writePHREEQCData;
	String chemistryfile;

	public NodeOutStream()
	{
		output_every_n = 1;
		fieldWidth = 25;
		nrDigits = 8;
		defaultFormatText = new StringBuilder();
		// Written as the format body only when the file has neither a format object nor a Var:
		// line.
		defaultFormatText.append("\n" + "   //Output_every: 1\n");
		defaultFormatText.append("   //@PHREEQCOutput: chemistry1.inp\n");                // Include this line in the invisible class body.
		includeVersionInfo = false;
		includeHeaderText = false;
		factors = null;
		writePHREEQCData = false;
		chemistryfile = "chemistry2.inp";
	}

	public void writeData(Node n)
	{
		iob.copyToLocal(n);   // The data will be taken from the node into the output variables
		if (!writePHREEQCData)
		{
			try
			{
				outfile.write("Data:" + "\t");
				for (NodeIOVar var : dataSet)
				{
					// A name longer than fieldWidth-1 widens its column to the name length + 2,
					// e.g. 30 chars give 32. write_names uses the same rule, so headers and data
					// stay aligned.
					if (var.name.length() > fieldWidth - 1)
					{
						outfile.write(IO.format(var.getExtValue(), var.name.length() + 2, nrDigits, dotcom) + "\t");
					}
					else
					{
						outfile.write(IO.format(var.getExtValue(), fieldWidth, nrDigits, dotcom) + "\t");
					}
					this.n++;
				}
				outfile.write(eol);
				outfile.flush();
			}
			catch (IOException e)
			{
				IO.println(" nodeoutstream line 45  " + e.getMessage());
			}
		}
		else
		{
			writePHREEQCData(n);
		}
	}

	public void writePHREEQCData(Node n)
	{
		StringWriter sw = new StringWriter();
		for (NodeIOVar var : dataSet)
		{
			// Each variable becomes a class whose body is its value. @PHREEQCOutput() is then
			// expanded using the included chemistry file, and the result is written instead of a
			// Data: line.
			sw.write("@class: " + var.name + "(){" + IO.format(var.getExtValue(), fieldWidth, nrDigits, dotcom) + "}\n");    // node to class var        
		}
		sw.write("@scan: (\"@include: " + chemistryfile + "\") \n");    // make the input chemistry() class available.
		sw.write("@PHREEQCOutput()\n");
		try
		{
			outfile.write(Expander.expandString(sw.toString()));
		}
		catch (ReadException | IOException e) //catching whatever will happen
		{
			IO.println(e.getMessage());
		}
	}

	// Reads the output settings from an OrchestraReader or from the file of a FileID.
	protected void getOutputFormat(Object file) throws IOException
	{
		boolean defaultFormat = true;           // switches to false when a line Var: is encountered.
		OrchestraReader reader = null;
		FileID f = null;
		Expander expander = new Expander();
		if (file instanceof OrchestraReader)
		{
			reader = (OrchestraReader) file;
		}
		else if (file instanceof FileID)
		{
			f = (FileID) file;
			try
			{
				StringWriter expandedOutputSettings = new StringWriter(1000);
				OrchestraReader x = OrchestraReader.getOrchestraFileReader(f);
				// The settings file is expanded first, so a format class defined in it can be
				// looked up in the basket afterwards.
				expander.expand(x, expandedOutputSettings, f.basket);
				x.close();
				String s = expandedOutputSettings.toString();
				reader = new OrchestraReader(new StringReader(s));
			}
			catch (ReadException e)
			{
				throw new IOException(e.getMessage());
			}
		}
		else
		{
			// Only an OrchestraReader or a FileID is accepted.
			throw new IOException("getOutputFormat was called with wrong parameter type!");
		}
		if (reader != null)
		{
			while (!reader.ready)
			{
				String s = reader.readWord();
				if (s.equalsIgnoreCase("Output_every:"))
				{
					this.output_every_n = reader.readInt();
					// The counter starts full, so the first write() outputs.
					this.n = this.output_every_n;  // Initialise n
				}
				else if (s.equalsIgnoreCase("Eol:"))
				{
					eolType = reader.readWord();
					if (eolType.equalsIgnoreCase("rn"))
					{
						eol = "\r\n";
					}
				}
				else if (s.equalsIgnoreCase("Dotcom:"))
				{
					dotcom = reader.readWord().charAt(0);
				}
				else if (s.equalsIgnoreCase("NrDigits:"))
				{
					nrDigits = reader.readInt();
					// nrDigits is held to the range 2..20.
					if (nrDigits < 2)
					{
						nrDigits = 2;
					}
					if (nrDigits > 20)
					{
						nrDigits = 20;
					}
				}
				else if (s.equalsIgnoreCase("Factor:"))
				{
					factors = readFactors(reader);
				}
				else if (s.equalsIgnoreCase("Var:"))
				{
					if (!writePHREEQCData)
					{
						dataSet = readNewDataSet(reader, factors);
						if (dataSet == null)
						{
							dataSet = new ArrayList<>();
						}
						iob = new NodeIOObject("", dataSet.iterator(), nodeType);
						defaultFormat = false;
					}
					// Var: ends the settings; the rest of the file is not read here.
					break;
				}
				else if (s.equalsIgnoreCase("Output_At:"))
				{
					// write() now passes every call, and the regulator decides in
					// write(ArrayList).
					outputRegulator = new NodeOutputRegulator(new ParameterList(reader), nodeType);
					this.output_every_n = 1;
					this.n = 1;                            // Initialise n
				}
				else if (s.equalsIgnoreCase("@VersionInfo:"))
				{
					includeVersionInfo = true;
				}
				else if (s.equalsIgnoreCase("@PHREEQCOutput:"))
				{
					writePHREEQCData = true;
					chemistryfile = reader.readWord();
					StringWriter sw = new StringWriter();
					sw.write("@scan: \"@include: " + chemistryfile + "\"\n");
					sw.write("@outputline()\n");
					try
					{
						String includeString = Expander.expandString(sw.toString());
						OrchestraReader or = new OrchestraReader(new StringReader(includeString));
						// Skips the first line of the expansion; the Var: list from @outputline()
						// follows it.
						or.readLine();
						dataSet = readNewDataSet(or, factors);
						iob = new NodeIOObject("", dataSet.iterator(), nodeType);
					}
					catch (ReadException e)
					{
						IO.showMessage(e);
					}
				}
			}
		}
		// A format object from the file takes precedence over the default text.
		if (expander.basket.getObject("format", 0) == null)
		{
			if (defaultFormat)
			{
				outputFormatClassBodyText = defaultFormatText.toString();
			}
		}
		else
		{
			outputFormatClassBodyText = expander.basket.getObject("format", 0).getBodytext();
		}
		reader.close();
	}

	// Writes the version info, the format class found by getOutputFormat, the output
	// settings and the column names to the output file.
	protected void writeOutputHeader(Writer outfile) throws IOException
	{
		if (includeVersionInfo)
		{
			try
			{
				outfile.write("@VersionInfo: " + Expander.expandString(" @VersionInfo() \n"));
			}
			catch (ReadException ex)
			{
			   /* no output is needed now */ }
		}
		if (outputFormatClassBodyText != null)
		{
			outfile.write("@class: format(){");
			outfile.write(outputFormatClassBodyText);
			outfile.write("}\n\n");
			outfile.write("@format()\n\n");
		}
		if (!writePHREEQCData)
		{
			if (outputRegulator != null)
			{
				outfile.write(outputRegulator + eol);
			}
			else
			{
				outfile.write("Output_every: " + output_every_n + eol);
			}
			// Settings are written only when they differ from the defaults n, '.' and 8.
			if (!eolType.equals("n"))
			{
				outfile.write("Eol: " + eolType + "  // End of line characters.  Can be n or rn" + eol);
			}
			if (dotcom != '.')
			{
				outfile.write("Dotcom: " + dotcom + "  // Decimal separation character.  Can be .  or , " + eol);
			}
			if (nrDigits != 8)
			{
				outfile.write("NrDigits: " + nrDigits + " // Number of decimal places " + eol);
			}
			write_names(outfile, nodeType);
		}
		outfile.flush();
	}

	/**
	 * Writes the column header comment and then the Factor: line (if any)
	 * and the Var: line.
	 * @param outfile the writer to write to
	 * @param nodeType the node type whose names are used if no data set is present
	 * @throws IOException writing failed
	 */
	protected void write_names(Writer outfile, NodeType nodeType) throws IOException
	{
		outfile.write("// The column headers in this file can be edited and determine the output for the next run." + eol);
		if (dataSet == null || dataSet.isEmpty())
		{
			// With no data set, all node names are listed in sorted order. The Var: line then
			// starts with //, so it reads as a comment until edited.
			dataSet = new ArrayList<>();
			nodeType.names.stream().sorted().forEach((name) ->
			{
				dataSet.add(new NodeIOVar(name));
			});
			iob = new NodeIOObject("", dataSet.iterator(), nodeType);
			outfile.write("//");
		}
		if (factors != null)
		{
			outfile.write("Factor:" + "\t");
			// factors must have at least as many entries as dataSet, or next() throws.
			Iterator<String> iter = factors.iterator();
			for (NodeIOVar var : dataSet)
			{
				String f = iter.next();
				if (var.name.length() > fieldWidth - 1)
				{
					outfile.write(IO.format(f, var.name.length() + 2) + "\t");
				}
				else
				{
					outfile.write(IO.format(f, fieldWidth) + "\t");
				}
			}
			outfile.write(eol);
		}
		outfile.write("Var: \t");
		for (NodeIOVar var : dataSet)
		{
			if (var.name.length() > fieldWidth - 1)
			{
				outfile.write(IO.format(var.name, var.name.length() + 2) + "\t");
			}
			else
			{
				outfile.write(IO.format(var.name, fieldWidth) + "\t");
			}
		}
		if (withBracket)
		{
			outfile.write(" }");
		}
		outfile.write(eol);
		outfile.flush();
	}

	/**
	 * Reads the output format from the file, opens the file for writing
	 * and writes the header.
	 * @param file the output file
	 * @param nodeType the type of the nodes to be written
	 * @throws ReadException the file could not be read or written
	 */
	public void open(FileID file, NodeType nodeType) throws ReadException
	{
		output_every_n = 1;
		// write() does nothing while n is 0. Only Output_every: or Output_At: in the settings
		// change it.
		n = 0;
		this.file = file;
		this.nodeType = nodeType;
		try
		{
			// Settings are read from this file before a writer is opened on the same name. The
			// header written back carries them.
			getOutputFormat(file);
			outfile = FileBasket.getFileWriter(file.basket, file.name);
			writeOutputHeader(outfile);
		}
		catch (IOException ioe)
		{
			throw new ReadException(ioe.getMessage());
		}
	}

	/**
	 * Convenience method for writing on triggers.
	 * @param triggerlist the nodes to write
	 */
	public void write(ArrayList<Node> triggerlist)
	{
		if (outputRegulator == null)
		{
			for (Node t : triggerlist)
			{
				write(t);
			}
		}
		else if (outputRegulator.isOutputRequired(triggerlist.get(0)))
		{
			for (Node t : triggerlist)
			{
				write(t);
			}
		}
	}

	/**
	 * Writes the node to the file every output_every_n calls.
	 * @param n the node to write
	 */
	public void write(Node n)
	{
		if (this.n == 0)
		{
			return;                                // initial stop
		}
		// With output_every_n 3, calls 1, 4, 7 and so on are written.
		if (this.n >= output_every_n)
		{
			writeData(n);
			this.n = 1;                            // Reset n
		}
		else
		{
			this.n++;
		}
	}

	/**
	 * Nicely closes the output file.
	 * @throws IOException closing failed
	 */
	public void close() throws IOException
	{
		outfile.close();
		// Any write after close fails because outfile is null.
		outfile = null;
	}
}
