package it.miravan.otello.client.connection;

/**
 * A user in the room, as listed by a room status.
 */
public class User {
	
	private String username;
	
	public String getUsername() {
		return username;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
}
