/*
 * Callback pair through which a task reports finished pixels or a failure.
 */
package app.talletor;

public interface TaskListener {
	void onDone(int[] result, int width, int height);
	void onError(Throwable e);
}
