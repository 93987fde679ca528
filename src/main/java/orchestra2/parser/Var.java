/*
 * Holds either a plain value or, once an expression is set, a MemoryNode whose evaluate supplies
 * the value. Each Var keeps the memories that read it and invalidates them whenever its value or
 * expression changes. Dependents are registered by walking each memory's expression
 * (setDependentMemoryNodes). After that, initializeDependentMemoryNodesArray freezes the list into
 * an array, which invalidateDependents uses from then on.
 */
package orchestra2.parser;

import java.util.ArrayList;

/**
 * A named value, or with a memory the cached value of an expression.
 */
public class Var
{
  public String name;
  public MemoryNode memory;
  public boolean isEquation, isUnknown;
  /**
   * Read only while memory is null; once an expression is set, getValue ignores it.
   */
  private double value;
  private final ArrayList<MemoryNode> dependents = new ArrayList<>(); // memories whose expression reads this Var
  /**
   * Null until initializeDependentMemoryNodesArray runs; after that, memories added to dependents
   * are no longer invalidated.
   */
  private MemoryNode[] dependentArray;

  public Var(String name, double value)
  {
    this.name = name;
    this.value = value;
  }

  public double getValue()
  {
    return memory != null ? memory.evaluate() : value;
  }

  public void setValue(double v)
  {
    value = v;
    invalidateDependents();
  }

  public void setExpression(ExpressionNode e)
  {
    memory = new MemoryNode(e, this);
    invalidateDependents();
  }

  public boolean constant()
  {
    return memory == null || memory.constant();
  }

  public void optimizeExpression()
  {
    // The optimised tree replaces the old one in place, so the memory keeps its identity for the
    // Vars that list it as a dependent.
    if (memory != null) memory.expression = memory.expression.optimizeAndCheck();
  }

  public void setDependentMemoryNodes()
  {
    // Needs an expression to be set first. Passes this memory down the expression so that the
    // VariableNodes in it register it with their Vars.
    memory.expression.setDependentMemoryNode(memory);
  }

  public void initializeDependentMemoryNodesArray()
  {
    dependentArray = dependents.toArray(new MemoryNode[0]);
  }

  void addDependent(MemoryNode m)
  {
    // A Var read twice by one expression still lists the memory once, so one change invalidates it
    // once.
    if (!dependents.contains(m)) dependents.add(m);
  }

  void invalidateDependents()
  {
    if (dependentArray == null) for (MemoryNode m : dependents) m.invalidate();
    else for (MemoryNode m : dependentArray) m.invalidate();
  }
}
