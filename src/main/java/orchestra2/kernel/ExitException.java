package orchestra2.kernel;

/**
 * Thrown when the run has to end, e.g. a node holds NaN.
 */
public class ExitException extends Exception
{

	public ExitException(String message)
	{
		super(message);
	}
}
