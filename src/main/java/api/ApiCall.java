package api;

/**
 * One request sent to the app's servers, as handed to a response callback (app.api.ResponseCallback)
 * with its reply. The callers only pass it on; the reply itself carries the data.
 */
public interface ApiCall {
}
