/*
 * Pairs a message code and level with a text literal, fills its numbered placeholders with
 * arguments, and logs the result; every log overload ends in the three-argument form, which builds
 * one event from code, level, filled text and throwable.
 */
package MITI.util.text;

import MITI.server.services.common.LogEvent;
import MITI.util.log.MIRLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageLiteral
{
	public enum MessageLevel
	{
		ERROR, WARNING, INFO, DEBUG
	}

	private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d+)\\}");

	private final String code;
	private final TextLiteralCollection.TextLiteral literal;
	private final MessageLevel level;

	public MessageLiteral(String code, TextLiteralCollection.TextLiteral literal, MessageLevel level)
	{
		this.code = code;
		this.literal = literal;
		this.level = level;
	}

	/** The text with each {n} replaced by argument n, in one pass so that an argument's own text stays as it is. */
	public String getMessage(Object... args)
	{
		return PLACEHOLDER.matcher(literal.getText()).replaceAll(match -> {
			int i = Integer.parseInt(match.group(1));
			// A placeholder with no matching argument stays as written, as does every placeholder
			// when args is null: "{0} of {2}" with args ["x"] gives "x of {2}"; quoteReplacement
			// keeps $ and \ in an argument literal.
			return Matcher.quoteReplacement(args != null && i < args.length ? String.valueOf(args[i]) : match.group());
		});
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
