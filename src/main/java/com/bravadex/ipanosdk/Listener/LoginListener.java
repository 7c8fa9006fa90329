/*
 * Declares callbacks receiving a token on login success or an error string.
 */
package com.bravadex.ipanosdk.Listener;

public interface LoginListener {
	public void OnSuccess(String token);
	public void OnError(String error);
}
