/*
 * Couples a state code, an index array and an optional payload with a callback that reports the
 * task and whether it succeeded.
 */
package app.transfer.model;

public class TaskHolder {
	public int[] indexes;
	public int state;
	public Object payload;
	public Callback callback;
	
	public TaskHolder() {
	}

	public TaskHolder(int state, int[] indexArr) {
		this.state = state;
		this.indexes = indexArr;
		this.payload = null;
		this.callback = null;
	}

	public interface Callback {
		void onResult(TaskHolder task, boolean success);
	}
}
