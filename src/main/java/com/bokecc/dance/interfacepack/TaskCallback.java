/*
 * Hooks for BaseAsyncTask: work run in the background, then success or cancellation on completion.
 */
package com.bokecc.dance.interfacepack;

public interface TaskCallback {
	public Object runTask(String... params);
	public void onTaskSuccess(Object result);
	public void onTaskCancelled(Object result);
}
