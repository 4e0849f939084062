/*
 * Collects log events in memory, in arrival order, until they are cleared.
 */
package MITI.util.log;

import MITI.server.services.common.LogEvent;

import java.util.ArrayList;
import java.util.List;

public class BufferedLogEventHandler implements LogEventHandler
{
	private final List<LogEvent> events = new ArrayList<LogEvent>();

	@Override
	public void handle(LogEvent event)
	{
		events.add(event);
	}

	public List<LogEvent> getEvents()
	{
		// Returns the live list, so later events and clear() are visible through it.
		return events;
	}

	public void clear()
	{
		events.clear();
	}
}
