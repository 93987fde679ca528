/*
 * Maps each name to a single ExpanderObject and starts with VersionInfo, a parameterless object
 * whose body is ConcertBase.version.
 */
package orchestra2.expander;

import java.util.HashMap;

import orchestra2.kernel.ParameterList;
import orchestra2.tasks.ConcertBase;

/**
 * The objects an Expander knows, by name.
 */
public class ObjectBasket
{

	private final HashMap<String, ExpanderObject> objects = new HashMap<>();

	public ObjectBasket()
	{
		add(new ExpanderObject("VersionInfo", new ParameterList("()"), ConcertBase.version));
	}

	public boolean isObjectName(String name)
	{
		return objects.containsKey(name);
	}

	public ExpanderObject getObject(String name, int nrParameters)
	{
		ExpanderObject o = objects.get(name);
		// A later add with the same name replaces the earlier one. A parameter count that does not
		// match gives null, which Expander reports as an error.
		return o != null && o.getNrParameters() == nrParameters ? o : null;
	}

	public void add(ExpanderObject o)
	{
		objects.put(o.name, o);
	}
}
