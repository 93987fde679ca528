/*
 * Base of every step in a run. It carries a name, a type label and the NodePool whose nodes it
 * works on. Subclasses implement perform and may override readFromXMLDom, which reads the task's
 * XML element, and close, which releases files; both do nothing here.
 */
package orchestra2.tasks;

import java.io.IOException;

import orchestra2.kernel.ReadException;

import org.w3c.dom.Element;

/**
 * A named step of the run that works on the nodes of a NodePool.
 */
public abstract class Task
{
  /**
   * Shared by all tasks. IO tasks read its file-name lists in their constructors, so it must be
   * set before any task is built.
   */
  static ConcertBase concert;
  String name;
  String type;
  NodePool input;

//====================================================================
  Task(String name, String type, NodePool input)
//====================================================================
  {
    this.name = name;
    this.type = type;
    this.input = input;
  }

//====================================================================
  abstract boolean perform(TaskRunner runner) throws ReadException; // false ends the run
//====================================================================

//====================================================================
  void readFromXMLDom(Element element) throws ReadException
//====================================================================
  {
  }

//====================================================================
  void close() throws IOException
//====================================================================
  {
  }
}
