/*
 * Reads a calculator file after it has passed through the expander, one keyword at a time. "var:"
 * and "synonym:" fill the VarGroup, "calc:" attaches a parsed expression to a declared Var,
 * "uneq:" pairs an unknown with an equation Var and makes the unknown global, and "global:" marks
 * names as global. Expressions are optimized once, after the whole file is read. For each node,
 * calculate copies the node's values into the variables through a NodeIOObject cached per node
 * type, solves the Uneq group, and copies the results back.
 */
package orchestra2.calculator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import orchestra2.kernel.ExitException;
import orchestra2.kernel.FileID;
import orchestra2.kernel.OrchestraReader;
import orchestra2.kernel.ParameterList;
import orchestra2.kernel.ReadException;
import orchestra2.kernel.StopFlag;
import orchestra2.node.Node;
import orchestra2.node.NodeIOObject;
import orchestra2.node.NodeType;
import orchestra2.parser.Parser;
import orchestra2.parser.ParserException;
import orchestra2.parser.Var;
import orchestra2.parser.VarGroup;

/**
 * The variables, expressions and equations of a calculator file, applied to one node at a time.
 */
public class Calculator
{
  public String name;
  public VarGroup variables;
  public UneqGroup uneqs;
  public boolean switchOnIIA;
  private FileID file;
  /**
   * Names added through addGlobalVariables are kept so that clone can apply them again to its
   * freshly read copy.
   */
  private ArrayList<String> addedGlobals = new ArrayList<>();   // repeated by clone()
  private HashMap<NodeType, NodeIOObject> ioObjects = new HashMap<>();

  public Calculator(FileID file) throws ReadException
  {
    this.file = file;
    name = file.name;
    variables = new VarGroup();
    uneqs = new UneqGroup();
    try (OrchestraReader r = OrchestraReader.getExpandingFileReader(file))
    {
      // readWord gives an empty word only at end of input, so this loop reads the whole file.
      for (String word = r.readWord(); !word.isEmpty(); word = r.readWord())
      {
        switch (word.toLowerCase())
        {
          case "var:" -> variables.readOne(r);
          case "synonym:" -> variables.createSynonym(r);
          // The Var name is the next word, and the expression is the rest of that line.
          case "calc:" -> calc(r.readWord(), r.readLine().trim());
          case "uneq:" ->
          {
            // Both names must already be declared, because var throws on an unknown name; the
            // unknown comes first, then the equation.
            Uneq u = new Uneq(var(r.readWord()), var(r.readWord()));
            u.unknown.isUnknown = true;
            u.equation.isEquation = true;
            uneqs.uneqs.add(u);
            variables.addToGlobalVariables(u.unknown);
          }
          case "global:" ->
          {
            ParameterList p = new ParameterList(r);
            for (int i = 0; i < p.size(); i++) variables.addToGlobalVariables(p.get(i));
          }
          default -> throw new ReadException("unknown keyword " + word);
        }
      }
    }
    catch (IOException | ReadException e)
    {
      // Both an IOException and an inner ReadException are rethrown with the file name in front of
      // the message.
      throw new ReadException("Calculator file " + name + ": " + e.getMessage());
    }
    variables.optimizeExpressions();
  }

  /**
   * Shares every field with c, including the mutable VarGroup and the ioObjects map, so a change
   * made through either object is seen by both.
   */
  protected Calculator(Calculator c)
  {
    name = c.name;
    variables = c.variables;
    uneqs = c.uneqs;
    switchOnIIA = c.switchOnIIA;
    file = c.file;
    addedGlobals = c.addedGlobals;
    ioObjects = c.ioObjects;
  }

  private Var var(String word) throws ReadException
  {
    Var v = variables.get(word);
    if (v == null) throw new ReadException("no Var: " + word);
    return v;
  }

  private void calc(String word, String expression) throws ReadException
  {
    try
    {
      var(word).setExpression(Parser.parse(expression, variables));
    }
    catch (ParserException e)
    {
      throw new ReadException("Calc: " + word + " " + expression + ": " + e.getMessage());
    }
  }

  /** Stops the run on a node holding NaN, else gives the node type's map of node values to variables. */
  NodeIOObject ioObject(Node node) throws ReadException, ExitException
  {
    if (node.containsNaN())
    {
      try
      {
        node.dumpCell();
      }
      catch (IOException e)
      {
        throw new ReadException(e.getMessage());
      }
      // Value 0 is the "nodenr" column, because NodeType always puts that name first.
      throw new ExitException("NaN in node " + (int) node.getvalue(0) + ", written to celldump.dat");
    }
    // One NodeIOObject is built per node type on first use and reused for every later node of that
    // type.
    return ioObjects.computeIfAbsent(node.nodeType, t -> new NodeIOObject("", variables, t));
  }

  public boolean calculate(Node node, StopFlag stopFlag) throws ReadException, ParserException, ExitException
  {
    NodeIOObject io = ioObject(node);
    io.copyToLocal(node);
    // When solving fails, nothing is copied back and the node keeps its old values.
    if (!uneqs.solve(stopFlag)) return false;
    io.copyToGlobalFromCalculator(node);
    return true;
  }

  public void copyUnknowns(Node from, Node to)
  {
    for (Uneq u : uneqs.uneqs)
    {
      // The index comes from the node type of from, so to must hold the same name at the same
      // index.
      int i = from.nodeType.index(u.unknown.name);
      to.setValue(i, from.getvalue(i));
    }
  }

  @Override
  public Calculator clone()
  {
    try
    {
      // Reading the file again gives the clone its own VarGroup and UneqGroup. clone cannot throw
      // a checked exception, so a ReadException is wrapped in an IllegalStateException.
      Calculator c = new Calculator(file);
      c.addGlobalVariables(addedGlobals);
      // A SimpleCalculator is wrapped around the new calculator so that the clone keeps the
      // subtype.
      return this instanceof SimpleCalculator ? new SimpleCalculator(c) : c;
    }
    catch (ReadException e)
    {
      throw new IllegalStateException(e.getMessage());
    }
  }

  public void addGlobalVariables(ArrayList<String> names)
  {
    // The names are recorded before they are applied, so clone repeats them.
    addedGlobals.addAll(names);
    for (String s : names) variables.addToGlobalVariables(s);
  }
}
