// Stand-in for the ABBYY Cloud OCR SDK client (no registry serves it): no cloud service; tasks are handled on the device.
package com.abbyy.ocrsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the calls the app makes to the OCR client. No request leaves the device: a task is created
 * for the image and finishes at once. Recognition itself is not done yet (see downloadResult).
 */
public class Client {

	public String applicationId;
	public String password;

	/** Image path of every task this client created, by task id. */
	private final Map<String, String> taskFiles = new HashMap<String, String>();
	private final Map<String, Task> tasks = new HashMap<String, Task>();

	/** Returns an installation id derived from the device id. */
	public String activateNewInstallation(String deviceId) throws Exception {
		return UUID.nameUUIDFromBytes(String.valueOf(deviceId).getBytes("UTF-8")).toString();
	}

	public Task processImage(String filePath, ProcessingSettings settings) throws Exception {
		Task task = new Task();
		task.Id = UUID.randomUUID().toString();
		task.Status = Task.TaskStatus.Completed;
		taskFiles.put(task.Id, filePath);
		tasks.put(task.Id, task);
		return task;
	}

	public Task getTaskStatus(String taskId) throws Exception {
		Task task = tasks.get(taskId);
		if (task == null) {
			throw new Exception("Unknown task " + taskId);
		}
		return task;
	}

	/**
	 * Adds the recognised text lines of the task's image to lines.
	 * NOT DONE YET: no recognition runs, so nothing is added; a later issue hands the image
	 * (taskFiles.get(task.Id)) to tesseract here.
	 */
	public void downloadResult(Task task, ArrayList<String> lines) throws Exception {
	}
}
