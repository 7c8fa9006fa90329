/*
 * Download outcome: result receives a completion message, and error receives the failure text.
 */
package com.bravadex.ipanosdk.utils;

public interface FileUrlCallBack {
    void result(String result);
    void error(String error);
}
