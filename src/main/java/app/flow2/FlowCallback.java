/*
 * Event hooks for a flow: request start, progress steps, success and finish.
 */
package app.flow2;

public interface FlowCallback {

	void onSuccess();

	void onFinished();

	void onRequestStarted();

	void onStep(int progressValueId);	
}
