/*
 * A leaf expression holding a fixed number. It reads no Var, so it registers no memory dependency,
 * counts as constant, and optimize returns it unchanged.
 */
package orchestra2.parser;

class ConstantNode extends ExpressionNode
{
  final double value;

  ConstantNode(double value)
  {
    this.value = value;
  }

  @Override
  double evaluate()
  {
    return value;
  }

  @Override
  void setDependentMemoryNode(MemoryNode m)
  {
  }

  @Override
  boolean constant()
  {
    return true;
  }

  @Override
  ExpressionNode optimize()
  {
    return this;
  }

  @Override
  public String toString()
  {
    return Double.toString(value);
  }
}
