/*
 * Reads the concert root's children in document order. Variable, Static and Nodes elements are
 * skipped for NodePool, and Calculator elements go to the concert's calculator pool. Each task
 * element becomes a task that reads its own element, is stored by its Name and is appended to the
 * concert's calculation tree. FileTask and CloseTask get no node pool, while the other task kinds
 * share concert.allNodes. Any other tag stops reading with a ReadException.
 */
package orchestra2.tasks;

import java.util.HashMap;

import orchestra2.kernel.ReadException;
import orchestra2.kernel.XML;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Creates the tasks of the concert in document order, registers them by name and adds them to the
 * calculation tree.
 */
public class TaskPool
{
  String name;
  ConcertBase concert;
  /**
   * A repeated Name replaces the earlier entry here, but both tasks stay in the calculation tree.
   */
  final HashMap<String, Task> tasks = new HashMap<>();

//====================================================================
  TaskPool(String name, ConcertBase concert)
//====================================================================
  {
    this.name = name;
    this.concert = concert;
  }

//====================================================================
  void readFromXMLDom(Element root) throws ReadException
//====================================================================
  {
    NodeList children = root.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (!(children.item(i) instanceof Element e)) continue;
      String taskName = XML.getAttributeValue(e, "Name");
      Task task;
      switch (e.getTagName()) {
        // Continues the loop rather than breaking out of the switch, so these elements are neither
        // registered nor added to the tree.
        case "Variable": case "Static": case "Nodes": continue; // read by NodePool
        case "Calculator": concert.allCalculators.addCalculator(e); continue;
        case "FileTask": task = new FileTask(taskName); break;
        case "CloseTask": task = new CloseTask(taskName); break;
        case "InputTask": task = new InputTask(taskName, concert.allNodes); break;
        case "OutputTask": task = new OutputTask(taskName, concert.allNodes); break;
        case "CalculateTask": task = new CalculateTask(taskName, concert.allNodes); break;
        default: throw new ReadException("Unknown element: " + e.getTagName());
      }
      // Runs before registration, so a task whose element fails to read is never stored or added.
      task.readFromXMLDom(e);
      tasks.put(taskName, task);
      concert.calculationTree.add(task);
    }
  }

//====================================================================
  public Task get(String name)
//====================================================================
  {
    return tasks.get(name);
  }
}
