/*
 * Declares upload callbacks for the reply text, an error message and progress counts against a
 * total.
 */
package com.bravadex.ipanosdk.Listener;

public interface UploadListener {
	public void OnSuccess(String respMsg);
	public void OnError(String errorMsg);
	public void OnProgress(int progress, int total);
}
