// Stand-in for the ABBYY Cloud OCR SDK client (no registry serves it): no cloud service; the image is read by the tesseract program.
package com.abbyy.ocrsdk;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the calls the app makes to the OCR client. No request leaves the device: a task is created
 * for the image and finishes at once; downloadResult runs tesseract (Debian's tesseract-ocr) on it.
 */
public class Client {

	public String applicationId;
	public String password;

	/** Image path and tesseract language of every task this client created, by task id. */
	private final Map<String, String> taskFiles = new HashMap<String, String>();
	private final Map<String, String> taskLanguages = new HashMap<String, String>();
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
		taskLanguages.put(task.Id, "English".equals(settings.getLanguage()) ? "eng" : settings.getLanguage());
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

	/** Adds the recognised, non-empty text lines of the task's image to lines, top to bottom. */
	public void downloadResult(Task task, ArrayList<String> lines) throws Exception {
		Process tesseract = new ProcessBuilder("tesseract", taskFiles.get(task.Id), "stdout",
				"-l", taskLanguages.get(task.Id)).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(tesseract.getInputStream(), "UTF-8"));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			if (line.trim().length() > 0) {
				lines.add(line.trim());
			}
		}
		reader.close();
		if (tesseract.waitFor() != 0) {
			throw new Exception("tesseract could not read " + taskFiles.get(task.Id));
		}
	}
}
