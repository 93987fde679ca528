package orchestra2.kernel;

import java.util.ArrayList;

/**
 * A cancel flag that passes a stop on to its children.
 */
public class StopFlag
{

	public volatile boolean cancelled;
	private final ArrayList<StopFlag> children = new ArrayList<>();

	// Synchronized because the Stop button cancels while worker threads add children.
	public synchronized void addChild(StopFlag c)
	{
		children.add(c);
	}

	public void pleaseStop(String why)
	{
		cancel();
		IO.println(why);
	}

	private synchronized void cancel()
	{
		cancelled = true;
		for (StopFlag c : children)
		{
			c.cancel();
		}
	}
}
