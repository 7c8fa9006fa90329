package com.bravadex.ipanosdk.api.camera;

/**
 * Ipano3Api calls getResmsg even after getError has reported an IO failure.
 */
public interface OnExcuteCmd {
	public void getResmsg(String msg);
	public void getError(String error);
}
