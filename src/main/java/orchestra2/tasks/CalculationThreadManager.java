/*
 * Runs a calculator over a list of nodes, either in order in the calling thread or by splitting
 * the nodes into batches for a pool of CalculationThread workers. The first call does the setup:
 * it may solve a starting node whose unknowns seed the others and, in multithreaded mode, builds
 * the batches and starts the workers; later calls reuse them. processNodes returns only after
 * every batch is reported finished or the local stop flag is cancelled. stop() raises the external
 * stop flag and wakes the workers with empty batches.
 */
package orchestra2.tasks;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import orchestra2.calculator.Calculator;
import orchestra2.kernel.ExitException;
import orchestra2.kernel.IO;
import orchestra2.kernel.ReadException;
import orchestra2.kernel.StopFlag;
import orchestra2.node.Node;
import orchestra2.parser.ParserException;

class CalculationThreadManager 
{

  /**
   * True until the first processNodes call has done its setup; later calls skip the start node
   * search and the batch building.
   */
  boolean firstTimeCalled;
  private final Calculator calculator;
  StopFlag localStopFlag;
  StopFlag externalStopFlag;
  int nrThreads;  // requested nr of threads
  BlockingQueue<Node[]> nodeSetsToDo;
  BlockingQueue<Node[]> nodeSetsFinished;
  ArrayList<Node[]> nodeSets;
  /**
   * How many finished batches waitForProcessedNodes waits for; set to the full batch count on each
   * multithreaded call.
   */
  int nrNodeSetsTodo; // the number of nodeSets to be processed at the start
  /**
   * When set, the solution of the first node, or of the last node if the first fails, is used as
   * the starting estimate.
   */
  boolean useFirstNodeAsStartEstimation;
  int memoryOption;

  //====================================================================
  CalculationThreadManager(
          int nrThreads,
          Calculator calculator,
          StopFlag externalStopFlag) throws ReadException {
    //====================================================================
    firstTimeCalled = true;
    nrNodeSetsTodo = 0;
    useFirstNodeAsStartEstimation = false;
    memoryOption = 0;

    this.nrThreads = nrThreads;
    this.externalStopFlag = externalStopFlag;
    this.calculator = calculator;
  }

  //====================================================================
  boolean calculateAllNodesSingleThread(ArrayList<Node> nodes,
          int memOpt, Node startNode) throws ReadException, ParserException,
          ExitException {
    // Calculates the nodes in order; memOpt chooses where each node's starting unknowns come from.
    // 0 uses whatever the node holds; 1 starts from startNode and on failure retries from the
    // previous node's result; 2 starts from the previous node and retries from startNode. The
    // first failure, or a cancelled external flag, ends the loop with false and leaves later nodes
    // uncalculated.
    Node previousNode = null;
    for (Node node : nodes) {
      boolean rc = true;
      switch (memOpt) {
        case 0:
          rc = calculator.calculate(node, externalStopFlag);
          break;
        case 1:
          // reset unknowns to first calculated one
          if (startNode != null) calculator.copyUnknowns(startNode, node);
          // calculate node
          rc = calculator.calculate(node, externalStopFlag);
          if (!rc && previousNode != null) {
            // copy previous result
            calculator.copyUnknowns(previousNode, node);
            // try again
            rc = calculator.calculate(node, externalStopFlag);
          }
          break;
        case 2:
          if (previousNode != null) {
            calculator.copyUnknowns(previousNode, node);
            rc = calculator.calculate(node, externalStopFlag);
            if (!rc && startNode != null) {
              calculator.copyUnknowns(startNode, node);
              rc = calculator.calculate(node, externalStopFlag);
            }
            // Leaves the switch only when there was a previous node; the first node goes on to the
            // plain calculation below.
            break;
          }
          rc = calculator.calculate(node, externalStopFlag);
          break;
      }
      if (!rc) return false;
      if (externalStopFlag.cancelled) return false;
      // Set only after a success, so options 1 and 2 copy from the last node that converged.
      previousNode = node;
    }
    return true;
  }

  //====================================================================
  void processNodes(ArrayList<Node> nodes)
          throws ReadException, ParserException, ExitException {
    //====================================================================
    // setup calculation threads
    if (firstTimeCalled && nrThreads > nodes.size()) nrThreads = nodes.size();
    // Single threaded solution
    if (nrThreads == 1) {
      // First call only: a clone of the first node, or of the last node if the first fails, is
      // solved as the start estimate without changing the listed nodes. The default is option 2,
      // which chains from the previous node.
      if (firstTimeCalled) {
        localStopFlag = new StopFlag();
        externalStopFlag.addChild(localStopFlag);
        int memOpt = 2;
        if (useFirstNodeAsStartEstimation) memOpt = 1;
        Node startNode = nodes.get(0).clone();
        boolean rc = calculator.calculate(startNode, localStopFlag);
        if (!rc) {
          IO.showMessage("First node not successful, trying last node.....");
          startNode = nodes.get(nodes.size() - 1).clone();
          rc = calculator.calculate(startNode, localStopFlag);
        }
        if (!rc) {
          IO.showMessage("First and last nodes were not successful");
        }
        // If the chosen option fails, the whole list is calculated again with option 0, keeping
        // each node's current unknowns.
        rc = calculateAllNodesSingleThread(nodes, memOpt, startNode);
        firstTimeCalled = false;
        if (!rc) {
          IO.showMessage("Other options did not work use option 0");
          calculateAllNodesSingleThread(nodes, 0, startNode);
        }
      } else {
        // Later calls pass no start node, so option 1 only retries from the previous node, and
        // option 0 is the default.
        int memOpt = 0;
        if (useFirstNodeAsStartEstimation) memOpt = 1;
        calculateAllNodesSingleThread(nodes, memOpt, null);
      }
      return;
    }

    // multithreaded solution
    if (firstTimeCalled) {
      localStopFlag = new StopFlag();
      externalStopFlag.addChild(localStopFlag);
      if (useFirstNodeAsStartEstimation) { // first node is startnode
        Node startNode = nodes.get(0).clone();
        boolean rc = calculator.calculate(startNode, localStopFlag);
        if (!rc) {
          startNode = nodes.get(nodes.size() - 1).clone();
          calculator.calculate(startNode, localStopFlag);
        }
        // The start solution overwrites every node's unknowns before batching, even if both start
        // attempts failed.
        for (Node node : nodes) calculator.copyUnknowns(startNode, node);
      }
      nodeSetsToDo = new LinkedBlockingQueue();
      nodeSetsFinished = new LinkedBlockingQueue();
      nodeSets = new ArrayList();

      // Aims for about ten batches per thread: 1000 nodes and 4 threads give batches of 25, so 40
      // batches; 30 nodes and 4 threads give a quotient of 0, so each batch holds 1 node.
      int nrnodes = Math.max(1, nodes.size() / (nrThreads * 10));
      IO.println("Set size: " + nrnodes);
      int count = 0;
      int last = 0;
      do
      {
      ArrayList<Node> set = new ArrayList<>();
      for (int h = 0; h < nrnodes; h++) 
      {
        set.add(nodes.get(count));
        count++;
        // The final batch may be shorter: 10 nodes in batches of 3 give sizes 3, 3, 3 and 1.
        if (count >= nodes.size()) break;
      }
      nodeSets.add(set.toArray(new Node[1]));
      last++;
      }
      while (count<nodes.size());

      IO.println("nr sets: " + last + " " + nodeSets.size());
      nrNodeSetsTodo = nodeSets.size();
      nodeSetsToDo.addAll(nodeSets);
      ExecutorService exs = Executors.newCachedThreadPool();
      // Each worker gets its own calculator clone but shares both queues and the local stop flag.
      // Each pass of the loop submits a task that in turn submits the worker to the same pool.
      for (int i = 0; i < nrThreads; i++)exs.execute(()->{
              exs.execute(new CalculationThread(this,
                      calculator.clone(),
                      nodeSetsToDo,
                      nodeSetsFinished,
                      localStopFlag));  });
      firstTimeCalled = false;
      waitForProcessedNodes();
      return;
    }
      // On later calls the nodes argument is not read; the batches built on the first call,
      // holding those Node objects, are queued again.
      nrNodeSetsTodo = nodeSets.size();
      nodeSetsToDo.addAll(nodeSets);
      waitForProcessedNodes();
  }

//====================================================================
  long waitForProcessedNodes() {
//====================================================================
   long waitingTime=System.nanoTime();
   try {
      // Takes one finished batch per queued batch. On cancellation both queues are emptied, so a
      // later call finds no leftover batch.
      for (int i = nrNodeSetsTodo; i > 0; i--) {
        nodeSetsFinished.take();
         if (localStopFlag.cancelled) {
          nodeSetsToDo.clear();
          nodeSetsFinished.clear();
          break;
         }
      }
    } catch (InterruptedException e) {}
   // Returns the time spent waiting, in nanoseconds.
   waitingTime=System.nanoTime()-waitingTime;
   return waitingTime;
  }

  //====================================================================
  synchronized void stop() {
    //====================================================================
    if (localStopFlag == null) return;
    if (nodeSetsToDo == null) return;
    externalStopFlag.pleaseStop("Final stop calculationThreadManager");
    // One empty batch per worker plus one. A worker blocked on take gets an empty batch,
    // calculates no nodes, returns it to the finished queue and can then check its stop flag
    // again.
    for (int i = 0; i <= nrThreads; i++) {
      try {
        nodeSetsToDo.put(new Node[0]);
      } catch (InterruptedException ex) {
      }
    }
  }
}
