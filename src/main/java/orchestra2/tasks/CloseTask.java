/*
 * Task that closes another task, chosen by name. While reading, the target is looked up in the
 * concert's task pool by the SubTask element, and an unknown name gives a ReadException. perform
 * then calls close on it, shows any IOException as a message, and returns true even when closing
 * failed.
 */
package orchestra2.tasks;

import java.io.IOException;

import orchestra2.kernel.IO;
import orchestra2.kernel.ReadException;
import orchestra2.kernel.XML;

import org.w3c.dom.Element;

public class CloseTask extends Task  // A close file for any of the tasks that
// allows files to be closed.
{   
  String taskName;
  Task task;

//====================================================================
  CloseTask(String name) 
//====================================================================
  {
    this(name,"CloseTask",null);
  }

//====================================================================
  CloseTask(String name,String type,NodePool input) 
//====================================================================
  {
    super(name,type,input);
  }

//====================================================================
  boolean perform(TaskRunner tw) throws ReadException 
//====================================================================
  {
    try {  task.close();   } 
    catch (IOException ex) 
    {  IO.showMessage(ex); }
    return true;
  }
    
  //====================================================================
  void readFromXMLDom(Element element) throws ReadException
  //====================================================================
  {
    taskName = XML.getChildText(element, "SubTask");
    task=concert.allTasks.get(taskName);
    if (task==null) throw new ReadException(
            "Task with the name: ["+taskName+"] was not defined!");
              
  }
  
}
