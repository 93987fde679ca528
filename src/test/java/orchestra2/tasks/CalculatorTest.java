/*
 * Builds calculators from small input texts through a CalculatorPool and checks their results in
 * nodes. The helper adds the pool's global calculator variables to the shared NodeType, so node
 * slots exist for the calculator's variables. The tests cover solving an Uneq, carrying a change
 * through chained Calc lines, a repeated single-thread run with start estimation, and read errors
 * that name the file, the keyword or the unknown variable.
 */
package orchestra2.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import orchestra2.calculator.Calculator;
import orchestra2.calculator.SimpleCalculator;
import orchestra2.kernel.ReadException;
import orchestra2.kernel.StopFlag;
import orchestra2.node.Node;
import orchestra2.node.NodeType;

class CalculatorTest
{
  @TempDir
  Path dir;

  NodeType type = new NodeType();

  Calculator calculator(String text) throws Exception
  {
    Path file = dir.resolve("calc.inp");
    Files.writeString(file, text);
    // A fresh ConcertBase per call, with empty type and arguments for calculator c.
    CalculatorPool pool = new CalculatorPool(new ConcertBase());
    pool.addCalculator("c", file.toString(), "", "");
    pool.initialise();
    // Runs after initialise, so the type gains the variables the file declared.
    type.useAllGlobalCalculatorVariables(pool);
    return pool.getCalculator("c");
  }

  @Test
  void solvesAnUneqIntoTheNode() throws Exception
  {
    // x starts at 1 and is changed until f = 0. Through the synonym y, f = x^2 - 2, so x ends at
    // the square root of 2, about 1.41421356.
    Calculator c = calculator("Var: x 1 // start\nVar: f 0\nSynonym: y x\nCalc: f y^2 - 2\nUneq: x f\n");
    Node node = new Node(type);
    assertTrue(c.calculate(node, new StopFlag()));
    assertEquals(1.41421356, node.getvalue(type.index("x")), 1e-8);
  }

  @Test
  void simpleCalculatorCarriesAChangeThroughTwoExpressions() throws Exception
  {
    // b = 2a and c = b + ln(e) = 2a + 1. This text yields a SimpleCalculator.
    Calculator c = calculator("Var: a 1\nVar: b 0\nVar: c 0\nCalc: b a*2\nCalc: c b+ln(exp(1))\nGlobal: a c\n");
    assertInstanceOf(SimpleCalculator.class, c);
    Node node = new Node(type);
    // The second pass shows that a changed a reaches c: a = 3 gives 7, then a = 5 gives 11.
    for (double a : new double[]{3, 5})
    {
      node.setValue(type.index("a"), a);
      // A null stop flag is accepted here.
      assertTrue(c.calculate(node, null));
      assertEquals(2 * a + 1, node.getvalue(type.index("c")), 1e-12);
    }
  }

  @Test
  void laterSingleThreadCallsFromTheFirstNodeStillCalculate() throws Exception
  {
    Calculator c = calculator("Var: a 1\nVar: b 0\nCalc: b a*2\nGlobal: a b\n");
    ArrayList<Node> nodes = new ArrayList<>(List.of(new Node(type), new Node(type)));
    CalculationThreadManager manager = new CalculationThreadManager(1, c, new StopFlag());
    manager.useFirstNodeAsStartEstimation = true;
    manager.processNodes(nodes);
    // After the first run, node 1's a changes to 5; the second run must give b = 2 * 5 = 10.
    nodes.get(1).setValue(type.index("a"), 5);
    manager.processNodes(nodes);
    assertEquals(10, nodes.get(1).getvalue(type.index("b")));
  }

  @Test
  void badCalculatorFilesAreReadExceptions()
  {
    // Varr: is not a keyword, so the message names the file and the bad line.
    ReadException e = assertThrows(ReadException.class, () -> calculator("Var: a 1\nVarr: b 2\n"));
    assertTrue(e.getMessage().contains("calc.inp") && e.getMessage().contains("Varr:"), e.getMessage());
    // q is never declared, so the message names it.
    e = assertThrows(ReadException.class, () -> calculator("Var: a 1\nCalc: a 2*q\n"));
    assertTrue(e.getMessage().contains("q"), e.getMessage());
  }
}
