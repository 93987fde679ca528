/*
 * Checked exception that carries only a message; CalculateTask turns it into a ReadException.
 */
package orchestra2.parser;

public class ParserException extends Exception
{
  public ParserException(String message)
  {
    super(message);
  }
}
