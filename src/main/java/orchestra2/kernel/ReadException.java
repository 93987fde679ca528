package orchestra2.kernel;

/**
 * Thrown when an input (file, concert, expansion) cannot be read.
 */
public class ReadException extends Exception
{

	public ReadException(String message)
	{
		super(message);
	}
}
