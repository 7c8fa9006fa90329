/*
 * Declares callbacks reporting that an EV setting completed or failed with a message.
 */
package com.bravadex.ipanosdk.Listener;

public interface EvSettingListener {
	public void OnComplete();
	public void OnError(String errorMsg);
}
