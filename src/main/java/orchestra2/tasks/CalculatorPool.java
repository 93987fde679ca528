/*
 * Keeps the calculator definitions read from the concert input and, in initialise, builds a
 * Calculator for each one, keyed by the definition's name. Definitions are added first through
 * addCalculator. initialise loads the calculator files in parallel and must run before
 * getCalculator or addGlobalVariables find anything. A calculator with an empty uneqs list is
 * replaced by a SimpleCalculator built from it.
 */
package orchestra2.tasks;

import java.util.ArrayList;
import java.util.TreeMap;

import orchestra2.calculator.Calculator;
import orchestra2.calculator.SimpleCalculator;
import orchestra2.kernel.FileID;
import orchestra2.kernel.IO;
import orchestra2.kernel.ReadException;
import orchestra2.kernel.XML;

import org.w3c.dom.Element;

public class CalculatorPool 
{

  final TreeMap<String, Calculator> calculators = new TreeMap(); // all Calculators found in input file
  ConcertBase concert;
  /**
   * Name to definition; a second definition with the same name replaces the first.
   */
  TreeMap<String, CalculatorDefinition> calculatorDefinitions = new TreeMap();
  /**
   * Set by any parallel worker that fails; if several fail, only one exception is kept and
   * rethrown.
   */
  ReadException readException;
//======================================================================
  CalculatorPool(ConcertBase concert) {
//======================================================================
    this.concert = concert;
  }

//======================================================================
  void writeCalculatorDefinitionToXML(Element root, String name) 
//======================================================================  
  {
    // The name must already have been added as a definition, otherwise get returns null.
    calculatorDefinitions.get(name).writeToXML(root);
  }

//======================================================================
  void initialise() throws ReadException 
//====================================================================== 
  {
    readException = null;
    // Definitions are processed concurrently, so the insert into calculators below is synchronized
    // on the map; a failing definition does not stop the others.
    calculatorDefinitions.values().stream().parallel().forEach(calc ->
    {
      try {
        Calculator c = new Calculator(new FileID(concert.fileBasket,calc.file));
        if (c.uneqs.uneqs.isEmpty())
        {
          IO.println("using simple (faster)calculator for: "+c.name +"\n");
          c=new SimpleCalculator(c);
        } 
        synchronized (calculators)
        {
          calculators.put(calc.name, c); 
        }
      } catch (ReadException ex) {
       readException = ex;
      }
    });
    // Thrown only after every definition has been tried; the calculators built so far stay in the
    // map.
    if (readException != null) throw readException;
  }

//====================================================================
  void addCalculator(Element calc) throws ReadException
//====================================================================
  {
    String name = XML.getAttributeValue(calc, "Name");
    String file = XML.getAttributeValue(calc, "File");
    String type = XML.getAttributeValue(calc, "Type");
    // Definitions read from XML always get empty args.
    calculatorDefinitions.put(name, new CalculatorDefinition(name, file, type, ""));
  }

   synchronized  void addCalculator(String name, String file,String type,String args) throws ReadException
//====================================================================
  {
    calculatorDefinitions.put(name, new CalculatorDefinition(name, file, type, args));
  }
    
    
//====================================================================
  public ArrayList getAllCalculators() 
//======================================================================
  {
    // A copy in name order; later changes to the pool do not show in it.
    return new ArrayList(calculators.values());
  }

//======================================================================
  Calculator getCalculator(String calcname) 
//======================================================================
  {
    return calculators.get(calcname);
  }

//====================================================================
   public void addGlobalVariables(ArrayList<String> outputvariables) {
//====================================================================
    for (Calculator c: calculators.values()) c.addGlobalVariables(outputvariables);
   }
}
