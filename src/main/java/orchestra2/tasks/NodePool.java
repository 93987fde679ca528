/*
 * Keeps the concert's node sets and the NodeType they share, built in three calls that must come
 * in order. readFromXMLDom stores the root and each set's Count. defineNodeType then builds the
 * type from the root's Variable and Static children. initialise then creates the nodes. getNodes
 * joins named sets into one list of the same Node objects, so tasks that name a set share its
 * nodes.
 */
package orchestra2.tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import orchestra2.kernel.ParameterList;
import orchestra2.kernel.ReadException;
import orchestra2.kernel.XML;
import orchestra2.node.Node;
import orchestra2.node.NodeType;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The named node sets of the concert and the NodeType they share.
 */
public class NodePool
{
  ConcertBase concert;
  NodeType nodeType;
  private Element root;
  /**
   * Insertion-ordered, so sets are created and numbered in document order.
   */
  private final LinkedHashMap<String, Integer> counts = new LinkedHashMap<>();
  private final LinkedHashMap<String, ArrayList<Node>> sets = new LinkedHashMap<>();

//====================================================================
  NodePool(ConcertBase concert)
//====================================================================
  {
    this.concert = concert;
  }

//====================================================================
  void readFromXMLDom(Element root)
//====================================================================
  {
    this.root = root;
    for (Element e : children("Nodes"))
      counts.put(XML.getAttributeValue(e, "Name"), Integer.parseInt(XML.getAttributeValue(e, "Count")));
  }

//====================================================================
  void defineNodeType()
//====================================================================
  {
    nodeType = new NodeType();
    for (Element e : children("Variable")) nodeType.addVariable(XML.getAttributeValue(e, "Name"), value(e));
    for (Element e : children("Static")) nodeType.addStaticVariable(XML.getAttributeValue(e, "Name"), value(e));
  }

//====================================================================
  void initialise()
//====================================================================
  {
    // Numbers run on across sets: sets a (Count 2) then b (Count 3) give a nodes 1 and 2 and b
    // nodes 3, 4 and 5.
    int nodenr = 1;
    for (Map.Entry<String, Integer> set : counts.entrySet()) {
      ArrayList<Node> nodes = new ArrayList<>();
      for (int i = 0; i < set.getValue(); i++) {
        Node node = new Node(nodeType);
        // Writes the running node number into variable slot 0 of the node.
        node.setValue(0, nodenr++);
        nodes.add(node);
      }
      sets.put(set.getKey(), nodes);
    }
  }

//====================================================================
  ArrayList<Node> getNodes(ParameterList names) throws ReadException
//====================================================================
  {
    ArrayList<Node> nodes = new ArrayList<>();
    for (int i = 0; i < names.size(); i++) {
      ArrayList<Node> set = sets.get(names.get(i));
      // One unknown name fails the whole call, and no partial list is returned.
      if (set == null) throw new ReadException("Unknown node set: " + names.get(i));
      // A set named twice contributes its nodes twice.
      nodes.addAll(set);
    }
    return nodes;
  }

//====================================================================
  private ArrayList<Element> children(String tag)
//====================================================================
  {
    ArrayList<Element> list = new ArrayList<>();
    NodeList nl = root.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++)
      if (nl.item(i) instanceof Element e && e.getTagName().equals(tag)) list.add(e);
    return list;
  }

//====================================================================
  private static double value(Element e)
//====================================================================
  {
    String v = XML.getAttributeValue(e, "Value");
    // An empty Value means 0; other text goes to Double.parseDouble, which throws
    // NumberFormatException on bad input.
    return v.isEmpty() ? 0 : Double.parseDouble(v);
  }
}
