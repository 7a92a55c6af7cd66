// Stand-in for the ABBYY Cloud OCR SDK client (no registry serves it): the recognition settings the app sets.
package com.abbyy.ocrsdk;

/**
 * Output format and recognition language for one processImage call.
 */
public class ProcessingSettings {

	public enum OutputFormat {
		txt
	}

	private OutputFormat outputFormat = OutputFormat.txt;
	private String language = "English";

	public void setOutputFormat(OutputFormat format) {
		outputFormat = format;
	}

	public void setLanguage(String newLanguage) {
		language = newLanguage;
	}

	OutputFormat getOutputFormat() {
		return outputFormat;
	}

	String getLanguage() {
		return language;
	}
}
