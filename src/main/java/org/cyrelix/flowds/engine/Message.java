package org.cyrelix.flowds.engine;

/**
 * The message that Engine inserts to start a run. Rules match on its status.
 */
public class Message {
	private String message;
	private int status;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
