package com.bravadex.ipanosdk.api.camera;

/**
 * Ipano3Api calls getResmsg with a reply, or getError when the request fails.
 */
public interface OnExcuteCmd {
	public void getResmsg(String msg);
	public void getError(String error);
}
