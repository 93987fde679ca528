/*
 * Reads a calculator name, a node-set list, an optional thread count and a start-estimation flag
 * from its XML element. On its first perform it looks up the calculator, builds a
 * CalculationThreadManager on the runner's stop flag and resolves the node sets. Every perform,
 * including later ones, then hands the same node list to that manager. A ParserException is
 * rethrown as a ReadException. An ExitException is shown and ends the run by returning false.
 */
package orchestra2.tasks;

import java.util.ArrayList;

import orchestra2.calculator.Calculator;
import orchestra2.kernel.ExitException;
import orchestra2.kernel.IO;
import orchestra2.kernel.ParameterList;
import orchestra2.kernel.ReadException;
import orchestra2.kernel.XML;
import orchestra2.node.Node;
import orchestra2.parser.ParserException;

import org.w3c.dom.Element;

/**
 * Calculates its nodes with a named calculator, in one or more threads.
 */
class CalculateTask extends Task
{
  String calculatorName;
  ParameterList nodesAsString;
  /**
   * Stays 1 when the element has no Threads child.
   */
  int nrThreads = 1;
  boolean useFirstNodeAsStartEstimation;
  CalculationThreadManager manager;
  ArrayList<Node> nodes;

//====================================================================
  CalculateTask(String name, NodePool input)
//====================================================================
  {
    super(name, "CalculateTask", input);
  }

//====================================================================
  void readFromXMLDom(Element element) throws ReadException
//====================================================================
  {
    calculatorName = XML.getChildText(element, "Calculator");
    String nodeSets = XML.getChildText(element, "Nodes");
    if (calculatorName == null || nodeSets == null)
      throw new ReadException("CalculateTask " + name + " needs Calculator and Nodes");
    nodesAsString = new ParameterList(nodeSets);
    String threads = XML.getChildText(element, "Threads");
    // Integer.parseInt throws NumberFormatException, not ReadException, on text that is not a
    // whole number.
    if (threads != null) nrThreads = Integer.parseInt(threads);
    // Boolean.parseBoolean gives false for a missing child or for any text other than "true" in
    // any case.
    useFirstNodeAsStartEstimation = Boolean.parseBoolean(XML.getChildText(element, "UseFirstNodeAsStartEstimation"));
  }

//====================================================================
  boolean perform(TaskRunner runner) throws ReadException
//====================================================================
  {
    try {
      // Set-up happens once, so later performs keep the calculator, the node list and the stop
      // flag of the first runner.
      if (manager == null) {
        Calculator calculator = concert.allCalculators.getCalculator(calculatorName);
        if (calculator == null) throw new ReadException("Unknown calculator: " + calculatorName);
        manager = new CalculationThreadManager(nrThreads, calculator, runner.stopFlag);
        manager.useFirstNodeAsStartEstimation = useFirstNodeAsStartEstimation;
        nodes = input.getNodes(nodesAsString);
      }
      manager.processNodes(nodes);
    } catch (ParserException ex) {
      throw new ReadException(ex.getMessage());
    } catch (ExitException ex) {
      IO.showMessage(ex);
      // False makes the enclosing TaskGroup stop performing further tasks.
      return false;
    }
    return true;
  }
}
