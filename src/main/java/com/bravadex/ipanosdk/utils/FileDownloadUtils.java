/*
 * Downloads one HTTP resource into a file, either on its own thread through start() or
 * synchronously through the static download. The outcome is reported only through the
 * FileUrlCallBack: result after the file is written, or error with the status code or the
 * exception text.
 */
package com.bravadex.ipanosdk.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在线程中下载单个文件
 */
public class FileDownloadUtils extends Thread{

    File file = null;
    String path = null;
    String filepath = null;
    FileUrlCallBack callback = null;
    public FileDownloadUtils(String filepath, String filename , String path,FileUrlCallBack callback){
        // The target is filename inside the filepath directory, which download creates when it is
        // absent.
        this.file = new File(filepath, filename);
        this.path = path;
        this.filepath = filepath;
        this.callback = callback;

    }

    public static void download(String path, File file, String filepath, FileUrlCallBack callback){
        URL url = null;
        HttpURLConnection conn = null ;
        FileOutputStream fos = null;
        File file2 = new File(filepath);
        if(!file2.exists())
            file2.mkdirs();

        try {
            url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            // Only status 200 is saved; any other status, such as 404, is reported through error
            // with its code.
            if(conn.getResponseCode()== 200 ){
                // The whole body is buffered in memory in 128-byte reads before the file is
                // opened, so a failed read leaves any existing file untouched.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                byte [] b = new byte[128];
                int len = 0;
                while((len = bis.read(b)) != -1){
                    bos.write(b, 0, len);
                    bos.flush();
                }
                fos = new FileOutputStream(file);
                fos .write(bos.toByteArray());
                callback.result("下载"+url.getFile()+"完毕！");
                fos.close();
                bos.close();
                bis.close();
            } else {
                callback.error("code = " + conn.getResponseCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.error(e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void run() {
         // run only delegates to download, so the callback is invoked on this worker thread.
         download(this.path,this.file, this.filepath, this.callback);
    }
}
