/*
 * Worker that repeatedly takes a batch of nodes from a shared queue, calculates each node with its
 * own Calculator, and puts the batch on the finished queue for the manager to count. On a read,
 * parser or exit error it asks the manager to stop. The loop ends once the shared stop flag is
 * cancelled.
 */
package orchestra2.tasks;

import java.util.concurrent.BlockingQueue;

import orchestra2.calculator.Calculator;
import orchestra2.kernel.ExitException;
import orchestra2.kernel.ReadException;
import orchestra2.kernel.StopFlag;
import orchestra2.node.Node;
import orchestra2.parser.ParserException;

class CalculationThread implements Runnable 
{
  Calculator calculator;
  BlockingQueue<Node[]> nodesToDo;
  BlockingQueue<Node[]> nodesFinished;
  StopFlag stopFlag;
  Node[] nodeSet = null;
  CalculationThreadManager ctm;

  public CalculationThread(CalculationThreadManager ctm,
          Calculator calculator,
          BlockingQueue<Node[]> nodesToDo,
          BlockingQueue<Node[]> nodesFinished,
          StopFlag stopFlag) 
  {
    this.calculator = calculator;
    this.nodesToDo = nodesToDo;
    this.nodesFinished = nodesFinished;
    this.stopFlag = stopFlag;
    this.ctm = ctm;
    calculator.switchOnIIA=true;
  }

  @Override
  public void run() {
    do {
      try {
        nodeSet = nodesToDo.take();
      } catch (InterruptedException ex) {
      }
      try { // must always be performed if taken!!!
        try {
          for (Node node : nodeSet) calculator.calculate(node, stopFlag);
        } catch (ReadException | ParserException e1) {
          ctm.stop();
        } catch (ExitException ex) {
          stopFlag.pleaseStop("CalculationThread pleasestop");
          ctm.stop();
        }
      } finally // Must always continue!!!
      {
        try {
          // The manager waits for one finished entry per queued batch, so a batch must be returned
          // even when its calculation failed, otherwise waitForProcessedNodes would keep waiting.
          nodesFinished.put(nodeSet);
        } catch (InterruptedException ex) {
        }
      }
    } while (!stopFlag.cancelled);
  }
}
