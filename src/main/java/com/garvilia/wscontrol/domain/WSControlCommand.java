package com.garvilia.wscontrol.domain;

/**
 * A control command sent to a service: ServletBase answers it with a WSControlResponse.
 *
 */
public class WSControlCommand {

	public enum commandType { RECONFIGURE, ENABLE, DISABLE }

	private commandType command;

	public WSControlCommand(commandType command) {
		this.command = command;
	}

	public commandType getCommand() {
		return command;
	}
}
