/*
 * Groups tasks and performs them in the order they were added, returning false as soon as one
 * fails or the runner's stop flag is cancelled. Closing the group closes each member in the same
 * order.
 */
package orchestra2.tasks;

import java.io.IOException;
import java.util.ArrayList;

import orchestra2.kernel.ReadException;

/**
 * Performs its tasks in order until one fails or the run is stopped.
 */
class TaskGroup extends Task
{
  final ArrayList<Task> tasks = new ArrayList<>();

//====================================================================
  TaskGroup(String name, NodePool input)
//====================================================================
  {
    super(name, "TaskGroup", input);
  }

//====================================================================
  void add(Task task)
//====================================================================
  {
    tasks.add(task);
  }

//====================================================================
  boolean perform(TaskRunner runner) throws ReadException
//====================================================================
  {
    for (Task task : tasks)
      if (runner.stopFlag.cancelled || !task.perform(runner)) return false;
    // Checked again after the last task, so a stop during it still reports failure.
    return !runner.stopFlag.cancelled;
  }

//====================================================================
  void close() throws IOException
//====================================================================
  {
    // An IOException from one task ends the loop, and tasks after it are not closed.
    for (Task task : tasks) task.close();
  }
}
