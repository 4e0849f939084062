/*
 * Holds one log message with its code, level, message text and optional throwable, and is passed
 * whole to the log handlers.
 */
package MITI.server.services.common;

import MITI.util.text.MessageLiteral.MessageLevel;

public class LogEvent
{
	private final String code;
	private final MessageLevel level;
	private final String message;
	private final Throwable throwable;

	public LogEvent(String code, MessageLevel level, String message, Throwable throwable)
	{
		this.code = code;
		this.level = level;
		this.message = message;
		this.throwable = throwable;
	}

	public MessageLevel getLevel()
	{
		return level;
	}

	@Override
	public String toString()
	{
		// The throwable is left out of this text, and a null field prints as "null".
		return code + " " + level + " " + message;
	}
}
