/*
 * Receives each log event that the logger dispatches.
 */
package MITI.util.log;

import MITI.server.services.common.LogEvent;

public interface LogEventHandler
{
	void handle(LogEvent event);
}
