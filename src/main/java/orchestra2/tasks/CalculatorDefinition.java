/*
 * Holds a calculator's name, file, type and arguments as given in the concert, and writes them
 * back as the attributes of one Calculator element appended to a given root.
 */
package orchestra2.tasks;

import org.w3c.dom.Element;

/**
 * The name, file, type and arguments of a calculator, as given in the concert.
 */
public class CalculatorDefinition
{
  String name, file, type, args;

//====================================================================
  CalculatorDefinition(String name, String file, String type, String args)
//====================================================================
  {
    this.name = name;
    this.file = file;
    this.type = type;
    this.args = args;
  }

//====================================================================
  void writeToXML(Element root)
//====================================================================
  {
    // The element must come from root's own document, or appendChild would reject it.
    Element e = root.getOwnerDocument().createElement("Calculator");
    e.setAttribute("Name", name);
    e.setAttribute("File", file);
    e.setAttribute("Type", type);
    e.setAttribute("Args", args);
    root.appendChild(e);
  }
}
