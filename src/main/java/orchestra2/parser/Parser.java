/*
 * Builds ExpressionNode trees from text by moving pos forward, skipping whitespace before each
 * token. Names resolve to Vars of the given VarGroup, so evaluate, which passes no group, accepts
 * only numbers, operators and the functions exp, ln and log. The grammar sets precedence: ^ binds
 * tighter than unary minus, and * and / bind tighter than + and -.
 */
package orchestra2.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recursive descent: expr = term (('+'|'-') term)*; term = unary (('*'|'/') unary)*;
 * unary = '-' unary | power; power = primary ('^' unary)?; primary = number | name | function(expr) | (expr).
 */
public class Parser
{
  /**
   * A number never carries a sign; a leading '-' is handled by unary.
   */
  private static final Pattern NUMBER = Pattern.compile("(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
  private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
  private final String s;
  private final VarGroup g;
  private int pos;

  private Parser(String s, VarGroup g)
  {
    this.s = s;
    this.g = g;
  }

  public static double evaluate(String s) throws ParserException
  {
    return parse(s, null).evaluate();
  }

  public static ExpressionNode parse(String s, VarGroup g) throws ParserException
  {
    Parser p = new Parser(s, g);
    ExpressionNode e = p.expr();
    // Text left over after a complete expression is an error.
    if (p.peek() != -1) throw new ParserException("Unexpected '" + s.substring(p.pos) + "' in: " + s);
    return e;
  }

  // The next character after blanks, not consumed; -1 at the end.
  private int peek()
  {
    while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
    return pos < s.length() ? s.charAt(pos) : -1;
  }

  private boolean eat(char c)
  {
    if (peek() != c) return false;
    pos++;
    return true;
  }

  private String match(Pattern p)
  {
    peek();
    Matcher m = p.matcher(s).region(pos, s.length());
    if (!m.lookingAt()) return null;
    pos = m.end();
    return m.group();
  }

  private ExpressionNode expr() throws ParserException
  {
    ExpressionNode e = term();
    // Left-associative: 8-3-2 parses as (8-3)-2 = 3.
    for (int c = peek(); c == '+' || c == '-'; c = peek())
    {
      pos++;
      e = new OperatorNode((char) c, e, term());
    }
    return e;
  }

  private ExpressionNode term() throws ParserException
  {
    ExpressionNode e = unary();
    for (int c = peek(); c == '*' || c == '/'; c = peek())
    {
      pos++;
      e = new OperatorNode((char) c, e, unary());
    }
    return e;
  }

  private ExpressionNode unary() throws ParserException
  {
    // The minus applies to a whole power, so -2^2 gives -4.
    return eat('-') ? new OperatorNode('n', unary(), null) : power();
  }

  private ExpressionNode power() throws ParserException
  {
    ExpressionNode e = primary();
    // The exponent is a unary, so 2^-1 parses and 2^3^2 groups as 2^(3^2) = 512.
    return eat('^') ? new OperatorNode('^', e, unary()) : e;
  }

  private ExpressionNode primary() throws ParserException
  {
    if (eat('('))
    {
      ExpressionNode e = expr();
      if (!eat(')')) throw new ParserException("Missing ')' in: " + s);
      return e;
    }
    String w = match(NUMBER);
    if (w != null) return new ConstantNode(Double.parseDouble(w));
    w = match(NAME);
    if (w == null) throw new ParserException("Unexpected " + (pos < s.length() ? "'" + s.substring(pos) + "'" : "end") + " in: " + s);
    char f = w.equals("exp") ? 'e' : w.equals("ln") ? 'l' : w.equals("log") ? 'L' : 0;
    // A function name counts only when '(' follows, and primary then parses the bracketed
    // argument; otherwise the name is looked up as a variable.
    if (f != 0 && peek() == '(') return new OperatorNode(f, primary(), null);
    // With no VarGroup, every name is rejected as unknown.
    Var v = g == null ? null : g.get(w);
    if (v == null) throw new ParserException("Unknown name: " + w);
    return new VariableNode(v);
  }
}
