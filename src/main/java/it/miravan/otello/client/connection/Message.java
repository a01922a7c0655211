/*
 * Ordered list of string parts, built by chaining add calls and read or taken out by index.
 */
package it.miravan.otello.client.connection;

import java.util.ArrayList;

class Message {
    
    private ArrayList<String> parts = new ArrayList<String>();
    
    public Message add(String part) {
        parts.add(part);
        return this;
    }
    
    public String get(int index) {
        return parts.get(index);
    }
    
    /**
     * Later parts shift down one place, so calling remove(0) repeatedly takes the parts front to
     * back, and a bad index throws IndexOutOfBoundsException.
     */
    public String remove(int index) {
        return parts.remove(index);
    }
    
    public int size() {
        return parts.size();        
    }
    
}
