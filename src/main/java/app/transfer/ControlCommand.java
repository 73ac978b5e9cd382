package app.transfer;

import app.hotspot.task.Request;

/**
 * Request carrying a control command.
 */
public class ControlCommand extends Request {
    public ControlCommand(int commandType) {
        super(commandType);
    }
}
