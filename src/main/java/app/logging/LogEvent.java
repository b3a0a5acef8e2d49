/*
 * Enumerates logging event keys whose toString yields the spaced label, so API_CALL_FINISHED
 * prints as "API CALL FINISHED".
 */
package app.logging;

public enum LogEvent {
    API_CALLING("API CALLING"),
    API_CALL_FINISHED("API CALL FINISHED"),
    ACTION_NAME("ACTION NAME"),
    API_REQUEST("API REQUEST"),
    API_RESPONSE("API RESPONSE"),
    FUNCTION_CALLED("FUNCTION CALLED"),
    FUNCTION_CALL_FINISHED("FUNCTION CALL FINISHED"),
    CLASS_NAME("CLASS NAME");
    
    private final String eventKey;

    public final String toString() {
        return this.eventKey;
    }

    private LogEvent(String eventKey) {
        this.eventKey = eventKey;
    }
}
