/*
 * Callbacks for room-wide events: a full RoomStatus snapshot, users logging in or out, users
 * joining or leaving the room, and chat text.
 */
package it.miravan.otello.client.connection;

public interface RoomListener {
    void notifyRoomStatus(RoomStatus status);
    void notifyUserLogin(String username);
    void notifyUserLogout(String username);
    void notifyUserLeftRoom(String username);
    void notifyUserJoinedRoom(String username);
    void notifyChatMessage(String message);
}
