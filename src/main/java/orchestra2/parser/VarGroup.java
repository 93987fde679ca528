/*
 * Holds the named variables read from input, indexed by name, with extra synonym names pointing at
 * the same Var. readOne reads variables one at a time, creating each new one or updating an
 * existing one, and createSynonym must come after its target variable has been read. After
 * reading, optimizeExpressions simplifies each variable's expression and then links memory nodes,
 * in that order. A separate list collects variables meant to be available globally.
 */
package orchestra2.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import orchestra2.kernel.OrchestraReader;
import orchestra2.kernel.ReadException;

public class VarGroup  
{   
  /**
   * Each distinct Var once; synonyms are not added here, so getNrVariables counts variables, not
   * names.
   */
  private final Set<Var> variables = new HashSet(); 
  /**
   * Name to Var, sorted by name; through synonyms several names may map to one Var.
   */
  private final Map<String,Var> variableIndx = new TreeMap(); 
  final ArrayList<Var> globalVariables = new ArrayList() ; // All variables that should be available globally
  

  //==================================================================================
  public Var readOne(OrchestraReader myReader) throws ReadException, IOException 
  //==================================================================================
  {
    // The input holds a word, then a number: for example "pH 7.0" defines pH, or resets it, to
    // 7.0.
    String varname = myReader.readWord();
    double initialize = myReader.readDouble();
    Var currentVar =get(varname);
    if (currentVar == null) 
    {  // we have a new variable.
      currentVar = new Var(varname, initialize);
      variables.add(currentVar);
      variableIndx.put(currentVar.name, currentVar);
    } 
    else 
    { // variable was already defined, only update its value
      currentVar.setValue(initialize);
    }
       
    return currentVar;
  }

  public void createSynonym(OrchestraReader myReader) throws ReadException, IOException
  {
      String synonymName=myReader.readWord();
      String varname =myReader.readWord();
      Var currentVar = get(varname);
      if (currentVar==null) throw new ReadException("Could not find variable: "+varname+" to create synonym!");
      // An existing entry under the synonym name is replaced silently; afterwards both names give
      // the same Var.
      variableIndx.put(synonymName, currentVar);
  } 
  
  //==================================================================================
  public Var get(String var) 
  //==================================================================================
  {
    return variableIndx.get(var);
  }


  public Vector getVariableNames()
  {
     // Copied into a new Vector, so callers get the names in sorted order, synonyms included, and
     // changing it does not touch the index.
     return new Vector(variableIndx.keySet());
  }

  
  //==================================================================================
  public synchronized void optimizeExpressions()
  //==================================================================================
  {
    for (Var v : variables) v.optimizeExpression();
    // Must run after every optimization, because the links are built from the optimized
    // expressions.
    setDependentMemoryNodes();   
  }
  
  //==================================================================================
   void setDependentMemoryNodes()
  //==================================================================================
  {
  // optimized formulas finished, now establish connections
    for (Var v : variables) if (!v.constant()&&v.memory!=null) v.setDependentMemoryNodes();        
    // Runs as a separate pass after the loop above, so each array is built only once all variables
    // have been processed.
    for (Var v : variables) v.initializeDependentMemoryNodesArray();        
  }
  
 //==================================================================================
  public int getNrVariables()
  //==================================================================================
  {
    return variables.size();
  }
  
  public void addToGlobalVariables(Var v)
  {
    globalVariables.add(v);
  }

  public void addToGlobalVariables(String name)
  {
    Var v=get(name);
    // Unknown names are ignored silently; the same Var can be added more than once because this is
    // a list.
    if (v!=null) globalVariables.add(v);
  }
  @SuppressWarnings("unchecked")
  public ArrayList getGlobalVariables() {
    // Returns the live list, not a copy.
    return globalVariables ;
  }
  
}
