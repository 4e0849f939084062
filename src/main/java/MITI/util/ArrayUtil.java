/*
 * Formats a collection as its elements' string forms, comma-separated inside square brackets.
 */
package MITI.util;

import java.util.Collection;

public class ArrayUtil
{
	public static String toString(Collection<?> c)
	{
		StringBuilder out = new StringBuilder("[");
		for (Object o : c)
		{
			// A length above 1 means something was already written after the opening bracket, so a
			// separator is needed.
			if (out.length() > 1)
				out.append(", ");
			out.append(o);
		}
		return out.append(']').toString();
	}
}
