// Stand-in for the INFOnline SDK's event types (de.infonline.lib.IOLEventType): the one type the app logs.
package de.infonline.lib;

public enum IOLEventType {
    ViewAppeared("appeared");

    private final String state;

    IOLEventType(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }
}
