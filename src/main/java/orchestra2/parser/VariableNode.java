/*
 * Expression leaf that reads its Var's current value on each evaluation and, when given a memory,
 * registers that memory as a dependent of the Var.
 */
package orchestra2.parser;

class VariableNode extends ExpressionNode
{
  final Var var;

  VariableNode(Var var)
  {
    this.var = var;
  }

  @Override
  double evaluate()
  {
    return var.getValue();
  }

  @Override
  void setDependentMemoryNode(MemoryNode m)
  {
    var.addDependent(m);
  }

  @Override
  boolean constant()
  {
    return false;
  }

  @Override
  ExpressionNode optimize()
  {
    return this;
  }

  @Override
  public String toString()
  {
    return var.name;
  }
}
