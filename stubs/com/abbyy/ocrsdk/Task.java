// Stand-in for the ABBYY Cloud OCR SDK client (no registry serves it): a processing task and its status.
package com.abbyy.ocrsdk;

/**
 * One recognition task. Queued and InProgress count as active; the others are final.
 */
public class Task {

	public enum TaskStatus {
		Queued, InProgress, Completed, ProcessingFailed, NotEnoughCredits
	}

	public String Id;
	public TaskStatus Status;

	public boolean isTaskActive() {
		return Status == TaskStatus.Queued || Status == TaskStatus.InProgress;
	}
}
