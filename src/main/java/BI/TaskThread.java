package BI;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks later, one after another, on a background thread of its own.
 */
public class TaskThread
{
  private final ExecutorService worker = Executors.newSingleThreadExecutor(task ->
  {
    Thread thread = new Thread(task, "CS");
    // A daemon thread does not keep the JVM running, so tasks still queued at exit may never run.
    thread.setDaemon(true);
    return thread;
  });

  public void invokeLater(Runnable task)
  {
    worker.execute(task);
  }
}
