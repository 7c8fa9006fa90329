/*
 * Runs on a worker thread to send the START command over a socket to Config.HOST_V2 and
 * Config.PORT and relay up to three reply chunks to the Handler. Each chunk goes out as
 * SOCKET_START_SUCCESS, with its index in count and its text in content. Any exception closes the
 * socket and posts SOCKET_ERROR_START with count, the number of chunks already relayed.
 */
package com.bravadex.ipanosdk.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

import com.bravadex.ipanosdk.config.Config;

public class  StartSocketTask implements Runnable {


	private Socket socket = null;
	private BufferedReader in = null;
	private PrintWriter out = null;
	private Handler handler;
    private String content="";
	private Message message;
	public StartSocketTask(Handler handler) {
		this.handler = handler;
	}

	public static final String CMD="START";// 启动命令
	int count=0;//执行命令的条数
	private int length = 0;
	/**
	 * Each read returns at most 20 chars, so a longer reply arrives split across several messages.
	 */
	private char[] buffers = new char[20];
	@Override
	public void run() {
		try {
			socket = new Socket(Config.HOST_V2, Config.PORT);
			in = new BufferedReader(new InputStreamReader(
					socket.getInputStream()));
			out = new PrintWriter(new BufferedWriter(
					new OutputStreamWriter(socket.getOutputStream())), true);
			socket.setSoTimeout(10000);//设置超时时间为10秒
			if(socket.isConnected()&&!socket.isOutputShutdown()){
				out.println(CMD);
				 while (true) {
					 if(socket.isConnected()){	
							if (socket.isInputShutdown()) {
								if(socket!=null){
									socket.close();
									count=0;
								}
								break;
							}
							// Before the third read, the timeout grows from 10 s to 40 s.
							if (count == 2) {
								//设置超时
								socket.setSoTimeout(40000);
							}
	                 if ((length = in.read(buffers)) != -1) {
	                	 content= new String(buffers, 0, length);
	                	 content += "\n";
	     				 message = Message.obtain();
                         message.what=Config.SOCKET_START_SUCCESS;
                         Bundle bundle=new Bundle();
                         bundle.putInt("count", count);
                         bundle.putString("content", content);
                         message.setData(bundle);
	     				 handler.sendMessage(message);
	                     // count runs 0, 1, 2: after the chunk with count 2 the loop ends and
	                     // count is reset to 0.
	                     if(count<=1){
	                    	 count++;
	                    	 continue;
	                     }else{
	                    	 count=0;
	                    	 break;
	                     }
	                 } else {
	                	 // 对端已关闭连接
	                	 break;
	                 }
					 }
	             }
			}
			// Reached after three chunks, at end of stream or when input is shut down; all three
			// paths close the reader, the writer and the socket.
			if (socket != null) {
				in.close();
				out.close();
				socket.close();
			}
		    count=0;
		}catch(Exception error){
			error.printStackTrace();
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			message=Message.obtain();
			message.what=Config.SOCKET_ERROR_START;
			message.obj=count;
			handler.sendMessage(message);
		}
	}
}
