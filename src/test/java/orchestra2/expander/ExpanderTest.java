/*
 * Checks Expander on in-memory text and on a temporary include file. One test covers class
 * definitions used inside a ParameterList. The other covers @scan, @include and a directive the
 * expander does not know. Definitions made by one expand call stay in the Expander and serve later
 * text.
 */
package orchestra2.expander;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import orchestra2.kernel.OrchestraReader;
import orchestra2.kernel.ParameterList;

class ExpanderTest
{
	@TempDir
	Path dir;

	/**
	 * Expands text into a string, with a null third argument.
	 */
	String expand(Expander e, String text) throws Exception
	{
		StringWriter out = new StringWriter();
		e.expand(new OrchestraReader(new StringReader(text)), out, null);
		return out.toString();
	}

	@Test
	void parameterListExpandsCallsAndEvaluates() throws Exception
	{
		Expander e = new Expander();
		// The output is discarded; only the definition of twice is kept.
		expand(e, "@class: twice(x){x x}");
		// Given the expander, the list expands @twice(b) to "b b" and evaluates 3*4 to 12.0.
		ParameterList p = new ParameterList(new OrchestraReader(new StringReader("(a, @twice(b), @Evaluate: (3*4))")), e);
		assertEquals("(a, b b, 12.0)", p.toString());
		assertEquals(true, p.contains("a"));
	}

	@Test
	void expandsClassesIncludesAndScans() throws Exception
	{
		Path lib = dir.resolve("lib.inp");
		Files.writeString(lib, "@class: sum(a, b){a + b}\n");
		Expander e = new Expander();
		// @scan takes definitions from the quoted include without output, so @sum works on the
		// next line.
		String text = "@scan: \"@include: " + lib + "\"\n"
				+ "v = @sum(x, 2) // @sum(y, z) stays\n"
				+ "@include: " + lib + "\n@sum(b, 1) @Other: w";
		// @sum is expanded before // but not after it. Directive lines become empty lines, and the
		// unknown @Other passes through unchanged.
		assertEquals("\nv = x + 2 // @sum(y, z) stays\n\n\nb + 1 @Other: w", expand(e, text));
	}
}
