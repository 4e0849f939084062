/*
 * Names a set of text literals, each pairing a key with its text.
 */
package MITI.util.text;

public class TextLiteralCollection
{
	private final String name;

	protected TextLiteralCollection(String name)
	{
		this.name = name;
	}

	/**
	 * As an inner class, each literal must be created through an instance of its enclosing
	 * collection.
	 */
	public class TextLiteral
	{
		private final String key;
		private final String text;

		public TextLiteral(String key, String text)
		{
			this.key = key;
			this.text = text;
		}

		public String getText()
		{
			return text;
		}
	}
}
