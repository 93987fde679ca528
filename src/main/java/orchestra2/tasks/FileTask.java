/*
 * Task that deletes a file or creates an empty one. Reading takes the path from the File attribute
 * and the action from Action: only "remove", in any case, means delete, and any other value means
 * create. perform acts on that path, and a relative path is resolved against the working
 * directory.
 */
package orchestra2.tasks;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import orchestra2.kernel.ReadException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

class FileTask extends Task
{
   String fileName = "";
   boolean remove = true;
//====================================================================
   FileTask(String name)  {
//====================================================================
     super(name, "FileTask",null);
   }

  //====================================================================
  void readFromXMLDom(Element element) throws ReadException
  //====================================================================
  {   
    try {
      Attr a = element.getAttributeNode("File");
      if (a != null) fileName = a.getValue();
      a = element.getAttributeNode("Action");
      // A missing Action attribute gives null here; the catch below turns that, and any other
      // exception, into a ReadException.
      if (a.getValue().equalsIgnoreCase("remove")) {
        this.remove = true;
      } else {
        this.remove = false;
      }
    } catch (Exception e) {
      throw new ReadException(e.getMessage());
    }
  }

   
//====================================================================
  boolean perform(TaskRunner coord) //====================================================================
   {
     File file = new File(fileName);
     if (remove)
     {
       // Nothing happens if the file does not exist; the result of delete is not checked.
       if (file.exists()) file.delete(); // delete file
     } 
     else 
     { 
       try  {
         // An existing file is left unchanged; an IOException is shown in a dialog and the task
         // still returns true.
         file.createNewFile();
       } catch (IOException ex)   // create file
       {    JOptionPane.showMessageDialog(null, "trying to create file"    +  fileName +ex.getMessage());
       }
     } 
     return true;
   }

   //====================================================================
    @Override
   public String toString()    {
//====================================================================
   return name;
   }

}
