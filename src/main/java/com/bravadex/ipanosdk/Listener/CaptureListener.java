/*
 * Ipano3Manager reports a capture through this interface; when the phone is on a non-camera Wi-Fi
 * network, it calls OnError with code 1000.
 */
package com.bravadex.ipanosdk.Listener;

/**
 * OnCaptureOk follows the shot, OnCombineOk the stitch; OnError carries one of the codes 1000-1005.
 */
public interface CaptureListener {
	public void OnCaptureOk();
	public void OnCombineOk();
	public void OnError(int errorCode, String errorInfo);
}
