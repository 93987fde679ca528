/*
 * Base of the parsed expression tree: each node evaluates to a double, reports whether it is
 * constant, and can produce a simplified copy of itself.
 */
package orchestra2.parser;

import orchestra2.kernel.IO;

public abstract class ExpressionNode 
{
  boolean isoptimized = false;

  abstract double evaluate();
  abstract void setDependentMemoryNode(MemoryNode m);
  abstract boolean constant();
  abstract ExpressionNode optimize();
  @Override
  public abstract String toString();

  ExpressionNode optimizeAndCheck()
  {
    double original = evaluate();
    ExpressionNode optimized = optimize();
    double next = optimized.evaluate();
    // Exact comparison: any change in the result, however small, discards the optimized tree and
    // keeps this one.
    if (next!=original)
    {
      IO.println("Error in optimization, optimization ignored!!");
      return this;
    }
    return optimized;
  }

}
