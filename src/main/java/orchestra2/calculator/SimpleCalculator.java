/*
 * Calculator whose calculate copies node values into its variables and straight back without
 * running the Uneq solver, so it always returns true unless ioObject throws.
 */
package orchestra2.calculator;

import orchestra2.kernel.ExitException;
import orchestra2.kernel.ReadException;
import orchestra2.kernel.StopFlag;
import orchestra2.node.Node;
import orchestra2.node.NodeIOObject;
import orchestra2.parser.ParserException;

/**
 * A calculator without Uneq: evaluates its expressions with no solving.
 */
public class SimpleCalculator extends Calculator
{
  public SimpleCalculator(Calculator c)
  {
    super(c);
  }

  @Override
  public boolean calculate(Node node, StopFlag stopFlag) throws ReadException, ParserException, ExitException
  {
    NodeIOObject io = ioObject(node);
    io.copyToLocal(node);
    // Outputs come only from the calc: expressions, evaluated against the values just copied in.
    io.copyToGlobalFromCalculator(node);
    return true;
  }
}
