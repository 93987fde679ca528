package orchestra2.kernel;

/**
 * A set of characters for OrchestraReader.readWhile and readUntil.
 */
public class OrchestraReaderCharacterSet
{

	private final int[] chars;

	public OrchestraReaderCharacterSet(int[] chars)
	{
		this.chars = chars;
	}

	public boolean contains(int c)
	{
		for (int x : chars)
		{
			if (x == c)
			{
				return true;
			}
		}
		return false;
	}
}
