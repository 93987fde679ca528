package orchestra2.kernel;

/**
 * A file name with the basket it belongs to.
 */
public class FileID
{

	public FileBasket basket;
	public String name;

	public FileID(FileBasket basket, String name)
	{
		this.basket = basket;
		this.name = name;
	}
}
