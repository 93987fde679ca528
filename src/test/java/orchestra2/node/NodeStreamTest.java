/*
 * Writes nodes with NodeOutStream to a temporary file that already holds output settings, then
 * reads them back with NodeInStream. The settings choose the columns (Var), their scale (Factor)
 * and which nodes are written (Output_every, Output_At). Lines appended after writing add defaults
 * and a sweep for reading. The last case checks that a bad class call in the settings surfaces as
 * a ReadException naming the missing object.
 */
package orchestra2.node;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import orchestra2.kernel.FileID;
import orchestra2.kernel.ReadException;

class NodeStreamTest
{
	@TempDir
	Path dir;

	/**
	 * A fresh instance per test gives each test an empty NodeType; Na and t must be added before
	 * node is used.
	 */
	NodeType type = new NodeType();

	Node node(double na, double t)
	{
		Node n = new Node(type);
		n.setValue(type.index("Na"), na);
		n.setValue(type.index("t"), t);
		return n;
	}

	FileID file(String settings) throws Exception
	{
		Path p = dir.resolve("out.dat");
		Files.writeString(p, settings);
		return new FileID(null, p.toString());
	}

	/** Reads the file back into new nodes and returns the column values of name. */
	double[] readBack(FileID f, String name) throws Exception
	{
		NodeInStream in = new NodeInStream();
		in.open(f);
		ArrayList<Double> values = new ArrayList<>();
		// One node is reused, so each read overwrites the values of the last.
		Node n = new Node(type);
		while (in.read(n))
		{
			values.add(n.getvalue(type.index(name)));
		}
		in.close();
		return values.stream().mapToDouble(Double::doubleValue).toArray();
	}

	@Test
	void writtenFileReadsBackWithFactorDefaultAndSweep() throws Exception
	{
		type.addVariable("Na", 0);
		type.addVariable("t", 25);
		// Na is written divided by its factor: 0.002 / 0.001 = 2, hence 2.00000000E+00, and read
		// back multiplied again.
		FileID f = file("Output_every: 1\nFactor: 0.001 1\nVar: Na t\n");
		NodeOutStream out = new NodeOutStream();
		out.open(f, type);
		out.write(node(0.002, 30));
		out.close();
		assertTrue(Files.readString(Path.of(f.name)).contains("2.00000000E+00"));
		// The sweep gives Na 4, 5 and 6, scaled to 0.004 through 0.006, each with t at its default
		// 40. With the first row that makes 4 items; the Data line after Ready: is not counted.
		Files.writeString(Path.of(f.name), "Default: 1 40\nSweep: Na 4 6 2\nReady:\nData: 9 9\n", java.nio.file.StandardOpenOption.APPEND);
		assertEquals(4, NodeInStream.countData(f));
		assertArrayEquals(new double[]{0.002, 0.004, 0.005, 0.006}, readBack(f, "Na"), 1e-12);
		assertArrayEquals(new double[]{30, 40, 40, 40}, readBack(f, "t"));
	}

	@Test
	void outputEveryAndOutputAtChooseTheWrittenNodes() throws Exception
	{
		type.addVariable("Na", 0);
		type.addVariable("t", 0);
		// Every second node is written: t = 1 and t = 3 of 1 to 4.
		FileID f = file("Output_every: 2\nVar: t\n");
		NodeOutStream out = new NodeOutStream();
		out.open(f, type);
		for (int t = 1; t <= 4; t++)
		{
			out.write(node(0, t));
		}
		out.close();
		assertArrayEquals(new double[]{1, 3}, readBack(f, "t"));

		// For each threshold, the first node reaching it is written: 12 for 10 (not 15) and 25 for
		// 20 (not 30).
		f = file("Output_At: t 10 20\nVar: t\n");
		out = new NodeOutStream();
		out.open(f, type);
		for (double t : new double[]{5, 12, 15, 25, 30})
		{
			// write also takes a list of nodes.
			out.write(new ArrayList<>(List.of(node(0, t))));
		}
		out.close();
		// The header is rewritten in list form.
		assertTrue(Files.readString(Path.of(f.name)).startsWith("Output_At: (t, 10, 20)"));
		assertArrayEquals(new double[]{12, 25}, readBack(f, "t"));

		// Calls f with two arguments although it was defined with one.
		FileID bad = file("@class: f(a){a}\n@f(1, 2)\nVar: t\n");
		ReadException e = assertThrows(ReadException.class, () -> new NodeOutStream().open(bad, type));
		assertTrue(e.getMessage().contains("No object f"), e.getMessage());
	}
}
