/*
 * Entry point and top-level holder of a run: parses the concert XML into pools of nodes,
 * calculators and tasks, then initialises the calculators, wires global variables into the node
 * type and hands the task tree to a TaskRunner. readFromXML must be called before run, because it
 * creates every pool that run uses. The constructor registers the instance as the concert shared
 * by all Task objects. main reads the command-line flags to choose the concert file and the output
 * mode, then reads, runs and exits.
 */
package orchestra2.tasks;

import java.io.IOException;
import java.util.ArrayList;

import orchestra2.kernel.FileBasket;
import orchestra2.kernel.FileID;
import orchestra2.kernel.IO;
import orchestra2.kernel.OrchestraReader;
import orchestra2.kernel.ReadException;
import orchestra2.kernel.XML;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConcertBase {

  CalculatorPool allCalculators; // keeps track of all known calculators
  TCalculatorPool allTCalculators;
  public TaskPool allTasks; // keeps track of all defined tasks
  public NodePool allNodes; // nodeset in inputfile
  ArrayList<String> allOutputFileNames;
  ArrayList<String> allInputFileNames;
  TaskGroup calculationTree;
  TaskRunner taskRunner;
  public static String version = "06 October 2020 10:48";

  //==========================================================================
  public ConcertBase() {
  //==========================================================================
    Task.concert = this;
  }

  public void dummy() throws ReadException {
    ConcertBase.main(new String[1]);
  }

  /**
   * Set by readFromXML(FileBasket, OrchestraReader); null when main passes no basket.
   */
  public FileBasket fileBasket;

  //====================================================================
  public void readFromXML(FileBasket fp, String concertName) throws ReadException //======================================================================
   {
    try {
      // Checking first means a missing concert file gives a ReadException naming it; IOExceptions
      // raised while reading are converted to ReadException as well.
      if (!FileBasket.fileExists(fp, concertName))
        throw new ReadException("Non existing concert file " + concertName);
      try (OrchestraReader concertReader = OrchestraReader.getExpandingFileReader(new FileID(fp,concertName))) {
        readFromXML(fp, concertReader);
      }
    }
    catch (IOException ex)
    { throw new ReadException(ex.getMessage());
    }
   }
   
  //====================================================================
  public void readFromXML(FileBasket fp, OrchestraReader concertReader) throws ReadException //======================================================================
   {
    fileBasket = fp;
    // Every pool is recreated, so a second call starts from an empty state.
    allNodes = new NodePool(this);
    allCalculators = new CalculatorPool(this);
    allTCalculators = new TCalculatorPool(this);
    allTasks = new TaskPool("TaskPool", this);
    allInputFileNames = new ArrayList();
    allOutputFileNames = new ArrayList();
    calculationTree = new TaskGroup("Run", allNodes);
    Document doc = XML.createDomDocumentFromReader(concertReader);
    Element topelement = doc.getDocumentElement();

    allNodes.readFromXMLDom(topelement);
    allTasks.readFromXMLDom(topelement);
    }

  //====================================================================
  public void writeToXML(String concertName) //======================================================================

   {} // not implemented yet 

  //====================================================================
  public void run() throws ReadException //======================================================================
   {
    // Comes first because the lines below use allNodes.nodeType.
    allNodes.defineNodeType();
    try {
      allCalculators.initialise();
      allTCalculators.initialise();
    } catch (ReadException ex) {
      // A calculator failure is reported and ends the run before any task runs.
      IO.showMessage("Sorry something went wrong initialising a calculator: "+ex.getMessage());
      throw ex;
    }
    // Next statement adds all global file variables to the node structure
    allNodes.nodeType.useAllGlobalFileVariables(allOutputFileNames,fileBasket,true); // All output files are stored globally

    // The output file variables are added to the node type first and then passed to every
    // calculator as globals, before the calculator and input file variables are added.
    allCalculators.addGlobalVariables(allNodes.nodeType.outputvariables);
    allNodes.nodeType.useAllGlobalCalculatorVariables(allCalculators);
    allNodes.nodeType.useAllGlobalCalculatorVariables(allTCalculators);
    allNodes.nodeType.useAllGlobalFileVariables(allInputFileNames,fileBasket,false); // All input file 
    // Node initialisation comes after every variable has been attached to the node type.
    allNodes.initialise();
    taskRunner=new TaskRunner(calculationTree);
    // A toolbar is created only in modal mode; startRunning then runs the task tree, and the
    // runner reference is dropped afterwards.
    if (IO.modal) taskRunner.createToolBarInFrame(); // Create toolbar
    taskRunner.startRunning();
    taskRunner = null;
    }

//====================================================================
public static void main(String[] args) throws ReadException //======================================================================
{
  ConcertBase en = new ConcertBase();
  FileBasket.getPreferences();
  String concertName = "concert.xml";
  if (args.length > 0) {
    // Labelled so that -concertfile with no following name ends argument parsing and keeps the
    // previous name.
    mainloop:
    for (int i = 0; i < args.length; i++) {
      switch (args[i].toLowerCase()) {
        case "-concertfile":
          i++;
          if (i >= args.length) break mainloop;
          concertName = args[i];
          break;
        // Both flags only switch off modal output.
        case "-nomodal":
        case "-nographics":
          IO.modal = false;
          break;
        case "-version":
          System.out.println(version);
          // -version and -help exit at once, ignoring any remaining arguments.
          System.exit(0);
          break;
        case "-showprogress":
          IO.showprogress=true;
          break;
        case "-help":
        case "?":
        case "/?":
          System.out.println("Possible arguments are:");
          System.out.println("no flags, will use concert.xml as default input file");
          System.out.println("<filename>  // input file name");
          System.out.println("-concertfile <filename>  // run with given concert file");
          System.out.println("-nomodal      // prevents graphical output");
          System.out.println("-nographics   // prevents graphical output");
          System.out.println("-version      // returns version number");
          System.out.println("-showprogress // shows progress bar even when graphical output is switched off");
          System.exit(0);
          break;
        // Any other argument is taken as the file name; when several are given, the last one wins.
        default: // just the filename
          concertName = args[i];
          break;
      }
    }
  }
  en.readFromXML(null, concertName);
  IO.println("Running " + concertName + " .....");
  en.run();
  System.exit(0);
}
}
