/*
 * Base for tasks that read or write a file of node data. Reading its XML fills in the file name,
 * node list, skip count, host, port and flags. It also adds the file name to the list passed to
 * the constructor.
 */
package orchestra2.tasks;

import java.net.Socket;
import java.util.ArrayList;

import orchestra2.kernel.FileID;
import orchestra2.kernel.ParameterList;
import orchestra2.kernel.ReadException;
import orchestra2.kernel.XML;
import orchestra2.node.Node;

import org.w3c.dom.Element;

abstract class IOTask extends Task {

  String filename;
  ArrayList allIOFileNames;
  FileID fileID;
  Socket socket;
  String host;
  String port;
  public ArrayList<Node> nodes;   // List of nodes at the initialization stage.  
  public ParameterList nodesAsString;
  int nr_skip = 0; // How many lines to skip at the beginning
  int skipped = 0; // Accounting variable
  boolean keepOpen=true;
  boolean monitorProgress=true;
  IOTask(String name, String type,NodePool input,ArrayList allIOFileNames) {
    super(name, type,input);
    // Starts with an empty name in the concert's file basket; readFromXMLDom fills it in.
    fileID = new FileID(input.concert.fileBasket,"");
    this.allIOFileNames=allIOFileNames;
  }

  // ====================================================================
  void readFromXMLDom(Element element) throws ReadException
  // ====================================================================
  {
    fileID.name = XML.getChildText(element, "File");
    // The value leeg, in any case, is replaced by diag.inp.
    if (fileID.name.equalsIgnoreCase("leeg"))  fileID.name ="diag.inp";
    filename = fileID.name;
    // Added each time this task is read, so the list can hold duplicates.
    allIOFileNames.add(filename);
    nodesAsString=new ParameterList(XML.getChildText(element, "Nodes"));
    String str = XML.getChildText(element, "Skip");
    // Integer.parseInt throws NumberFormatException when Skip is not a whole number.
    if (str != null)  nr_skip = Integer.parseInt(str);
    host = XML.getChildText(element,"Host");
    port = XML.getChildText(element,"Port");
    String keep = XML.getChildText(element, "KeepOpen");
    // Missing elements keep the default of true; any value other than "true", in any case, gives
    // false.
    if (keep != null)  keepOpen=keep.equalsIgnoreCase("true");
    String mon = XML.getChildText(element, "MonitorProgress");
    if (mon != null)  monitorProgress=mon.equalsIgnoreCase("true");

  }
 //====================================================================
  @Override
  public String toString() {
//====================================================================
    return type+" "+name;
    }
}
