/*
 * Room snapshot built by appending users and tables.
 */
package it.miravan.otello.client.connection;

import it.miravan.otello.client.game.Table;

import java.util.ArrayList;

public class RoomStatus {
	private ArrayList<User> users = new ArrayList<User>();
	private ArrayList<Table> tables = new ArrayList<Table>();
	
	/**
	 * Returns a new array sized to the current list, or an empty array if there are no users.
	 * Changing the array leaves the list alone, but the User objects in it are shared.
	 */
	public User[] getUsers() {
		User[] users_array = new User[users.size()];
		users_array = users.toArray(users_array);
		return users_array;
	}
	
	public void addUser(User user) {
		users.add(user);
	}
	
	public Table[] getTables() {
		Table[] tables_array = new Table[tables.size()];
		tables_array = tables.toArray(tables_array);
		return tables_array;
	}
	
	public void addTable(Table table) {
		tables.add(table);
	}
}
