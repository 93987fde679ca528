/*
 * Performs a TaskGroup and afterwards always closes it, so open outputs are flushed even after a
 * ReadException. When IO.showprogress is set, a small window shows a Stop button and a progress
 * bar. The button cancels the shared stop flag, which TaskGroup and CalculateTask's manager check.
 * Tasks report progress through setProgress, which updates the bar on the Swing event thread. The
 * window is disposed when the run ends.
 */
package orchestra2.tasks;

import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import orchestra2.kernel.IO;
import orchestra2.kernel.ReadException;
import orchestra2.kernel.StopFlag;

/**
 * Performs the calculation tree, optionally with a window holding a Stop button and a progress
 * bar.
 */
public class TaskRunner
{
  /**
   * One flag per runner; every task performed by this runner sees the same flag.
   */
  StopFlag stopFlag = new StopFlag();
  TaskGroup tree;
  JFrame frame;
  JProgressBar progressBar;

//====================================================================
  TaskRunner(TaskGroup tree)
//====================================================================
  {
    this.tree = tree;
  }

//====================================================================
  void createToolBarInFrame()
//====================================================================
  {
    frame = new JFrame("Running");
    JToolBar toolBar = new JToolBar();
    JButton stop = new JButton("Stop");
    // Runs on the Swing event thread; the task thread notices the request only at its next check
    // of stopFlag.cancelled.
    stop.addActionListener(e -> stopFlag.pleaseStop("Stopped by user"));
    progressBar = new JProgressBar();
    progressBar.setStringPainted(true);
    toolBar.add(stop);
    toolBar.add(progressBar);
    frame.add(toolBar);
    frame.pack();
    frame.setVisible(true);
  }

//====================================================================
  void startRunning()
//====================================================================
  {
    // No window is built when progress display is off, and every setProgress call is then ignored.
    if (IO.showprogress && frame == null) createToolBarInFrame();
    try {
      // A false result is not reported; only exceptions are shown.
      tree.perform(this);
    } catch (ReadException ex) {
      IO.showMessage(ex);
    }
    // Output tasks left open are closed here, so their buffered data reaches the files.
    try {
      tree.close();
    } catch (IOException ex) {
      IO.showMessage(ex);
    }
    if (frame != null) frame.dispose();
  }

//====================================================================
  void setProgress(int done, int total)
//====================================================================
  {
    if (frame == null) return;
    // Swing components may only be changed on the event thread, so the update is queued there.
    SwingUtilities.invokeLater(() -> {
      // Maximum is set before value; otherwise a value above the old maximum would be clamped.
      // With done 40 and total 100, the painted string reads 40%.
      progressBar.setMaximum(total);
      progressBar.setValue(done);
    });
  }
}
