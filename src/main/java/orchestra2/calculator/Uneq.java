package orchestra2.calculator;

import orchestra2.parser.Var;

/**
 * An unknown that is varied until its equation is zero.
 */
public class Uneq
{
  public Var unknown, equation;

  public Uneq(Var unknown, Var equation)
  {
    this.unknown = unknown;
    this.equation = equation;
  }
}
