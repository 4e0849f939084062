/*
 * Logs through a single shared logger that sends events to the handlers set by init, or to
 * standard error before init.
 */
package MITI.util.log;

import MITI.server.services.common.LogEvent;
import MITI.util.text.MessageLiteral.MessageLevel;

public class MIRLogger
{
	private static final MIRLogger LOGGER = new MIRLogger();

	private static LogEventHandler[] handlers = null;

	private MIRLogger()
	{
	}

	public static void init(LogEventHandler[] eventHandlers)
	{
		// The array is copied, so later changes to the caller's array do not change the handlers
		// in use.
		handlers = eventHandlers.clone();
	}

	public static MIRLogger getLogger()
	{
		return LOGGER;
	}

	public void log(LogEvent event)
	{
		// The field is read once, so a concurrent init cannot change the handlers in the middle of
		// one dispatch.
		LogEventHandler[] current = handlers;
		if (current == null)
		{
			// Before init, only events above debug level are printed.
			if (event.getLevel() != MessageLevel.DEBUG)
				System.err.println(event);
			return;
		}
		for (LogEventHandler handler : current)
			handler.handle(event);
	}
}
