package orchestra2.parser;

/**
 * Holds the last value of the expression of its owner Var; invalidated when a Var it reads changes.
 */
public class MemoryNode extends ExpressionNode
{
  ExpressionNode expression;
  private final Var owner;
  private double value;
  private boolean valid;

  MemoryNode(ExpressionNode expression, Var owner)
  {
    this.expression = expression;
    this.owner = owner;
  }

  @Override
  double evaluate()
  {
    if (!valid)
    {
      value = expression.evaluate();
      valid = true;
    }
    return value;
  }

  void invalidate()
  {
    // An invalid memory has invalid dependents already, which also ends the walk on a cycle.
    if (valid)
    {
      valid = false;
      owner.invalidateDependents();
    }
  }

  @Override
  void setDependentMemoryNode(MemoryNode m)
  {
    expression.setDependentMemoryNode(m);
  }

  @Override
  boolean constant()
  {
    return expression.constant();
  }

  @Override
  ExpressionNode optimize()
  {
    expression = expression.optimize();
    return this;
  }

  @Override
  public String toString()
  {
    return expression.toString();
  }
}
