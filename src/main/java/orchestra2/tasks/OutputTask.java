/*
 * Writes its node list to its file on each perform, opening the stream and resolving the nodes on
 * the first call. Without keepOpen it closes right after the first write. From then on, every
 * perform returns true at once and writes nothing.
 */
package orchestra2.tasks;

import java.io.IOException;

import orchestra2.kernel.ReadException;
import orchestra2.node.NodeOutStream;

/**
 * Writes its nodes to its file on every perform; once closed it writes no more.
 */
class OutputTask extends IOTask
{
  NodeOutStream stream;
  /**
   * Once true, perform writes nothing and close does nothing, even if no stream was ever opened.
   */
  boolean closed;

//====================================================================
  OutputTask(String name, NodePool input)
//====================================================================
  {
    super(name, "OutputTask", input, concert.allOutputFileNames);
  }

//====================================================================
  boolean perform(TaskRunner runner) throws ReadException
//====================================================================
  {
    // Returns before touching runner, so a closed task can be performed with a null runner.
    if (closed) return true;
    if (stream == null) {
      stream = new NodeOutStream();
      stream.open(fileID, input.nodeType);
      nodes = input.getNodes(nodesAsString);
    }
    stream.write(nodes);
    if (!keepOpen) {
      try {
        close();
      } catch (IOException ex) {
        throw new ReadException(ex.getMessage());
      }
    }
    return true;
  }

//====================================================================
  void close() throws IOException
//====================================================================
  {
    // Can run before any perform; there is then no stream to close, yet the task still counts as
    // closed.
    if (stream != null && !closed) stream.close();
    closed = true;
  }
}
