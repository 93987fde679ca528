package orchestra2.parser;

/**
 * A binary operator + - * / ^, or with b == null a function of a: 'n' negate, 'e' exp, 'l' ln, 'L' log10.
 */
class OperatorNode extends ExpressionNode
{
  final char op;
  final ExpressionNode a, b;

  OperatorNode(char op, ExpressionNode a, ExpressionNode b)
  {
    this.op = op;
    this.a = a;
    this.b = b;
  }

  @Override
  double evaluate()
  {
    double x = a.evaluate();
    switch (op)
    {
      case 'n': return -x;
      case 'e': return Math.exp(x);
      case 'l': return Math.log(x);
      case 'L': return Math.log10(x);
    }
    double y = b.evaluate();
    switch (op)
    {
      case '+': return x + y;
      case '-': return x - y;
      case '*': return x * y;
      case '/': return x / y;
      default: return Math.pow(x, y);
    }
  }

  @Override
  void setDependentMemoryNode(MemoryNode m)
  {
    a.setDependentMemoryNode(m);
    if (b != null) b.setDependentMemoryNode(m);
  }

  @Override
  boolean constant()
  {
    return a.constant() && (b == null || b.constant());
  }

  @Override
  ExpressionNode optimize()
  {
    // A new node, so that optimizeAndCheck can still fall back on this unchanged tree.
    if (constant()) return new ConstantNode(evaluate());
    return new OperatorNode(op, a.optimize(), b == null ? null : b.optimize());
  }

  @Override
  public String toString()
  {
    switch (op)
    {
      case 'n': return "(-" + a + ")";
      case 'e': return "exp(" + a + ")";
      case 'l': return "ln(" + a + ")";
      case 'L': return "log(" + a + ")";
      default: return "(" + a + " " + op + " " + b + ")";
    }
  }
}
