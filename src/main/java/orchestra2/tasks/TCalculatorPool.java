package orchestra2.tasks;

/**
 * A second calculator pool whose global variables also join the node type; nothing in the concert
 * fills it.
 */
public class TCalculatorPool extends CalculatorPool
{
//====================================================================
  TCalculatorPool(ConcertBase concert)
//====================================================================
  {
    super(concert);
  }
}
