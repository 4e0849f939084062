package MITI.util.text;

import MITI.server.services.common.LogEvent;
import MITI.util.log.MIRLogger;

public class MessageLiteral
{
	public enum MessageLevel
	{
		ERROR, WARNING, INFO, DEBUG
	}

	private final String code;
	private final TextLiteralCollection.TextLiteral literal;
	private final MessageLevel level;

	public MessageLiteral(String code, TextLiteralCollection.TextLiteral literal, MessageLevel level)
	{
		this.code = code;
		this.literal = literal;
		this.level = level;
	}

	/** The text with each {n} replaced by argument n. */
	public String getMessage(Object... args)
	{
		String text = literal.getText();
		for (int i = 0; args != null && i < args.length; i++)
			text = text.replace("{" + i + "}", String.valueOf(args[i]));
		return text;
	}

	public void log(Object... args)
	{
		log(MIRLogger.getLogger(), (Throwable) null, args);
	}

	public void log(MIRLogger logger, Object... args)
	{
		log(logger, (Throwable) null, args);
	}

	public void log(MIRLogger logger, Throwable t, Object... args)
	{
		logger.log(new LogEvent(code, level, getMessage(args), t));
	}
}
