/*
 * Declares callbacks reporting that a calculation completed or failed with a message.
 */
package com.bravadex.ipanosdk.Listener;

public interface CalcListener {
	public void OnComplete();
	public void OnError(String errorMsg);
}
