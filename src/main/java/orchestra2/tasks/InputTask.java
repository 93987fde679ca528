package orchestra2.tasks;

import java.io.IOException;

import orchestra2.kernel.ReadException;
import orchestra2.node.Node;
import orchestra2.node.NodeInStream;

/**
 * Reads one data item from its file into each of its nodes per perform.
 */
class InputTask extends IOTask
{
  NodeInStream stream;
  int total; // data items in the file, counted when monitorProgress is set
  int done;  // data items read into nodes so far

//====================================================================
  InputTask(String name, NodePool input)
//====================================================================
  {
    super(name, "InputTask", input, concert.allInputFileNames);
  }

//====================================================================
  boolean perform(TaskRunner runner) throws ReadException
//====================================================================
  {
    try {
      if (stream == null) {
        stream = new NodeInStream();
        stream.open(fileID);
        if (monitorProgress) total = NodeInStream.countData(fileID);
        nodes = input.getNodes(nodesAsString);
      }
      for (; skipped < nr_skip; skipped++) stream.read(nodes.get(0));
      for (Node node : nodes) {
        if (!stream.read(node)) break;
        done++;
      }
      if (monitorProgress) runner.setProgress(done, total);
      if (!keepOpen) {
        stream.close();
        stream = null;
      }
    } catch (IOException ex) {
      throw new ReadException(ex.getMessage());
    }
    return true;
  }
}
