/*
 * Drives a serial port with a background reader. open() creates the port, takes its streams,
 * powers on the PSAM and 5V lines and starts RecvThread, which hands each chunk read to the
 * registered DataReceived callback. send writes commands, refresh power-cycles the lines, and
 * close stops the reader, powers down and releases the port.
 */
package com.example.uartdemo;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Hwdzd {
	private static final String TAG = "Hwdzd";
	private InputStream inputStream;
	private OutputStream outputStream;
	private DataReceived dataReceived;// 串口数据接受
	private RecvThread recvThread;// 接受线程
	private SerialPort mSerialPort;
	private String lastdata;

	public interface DataReceived {
		public void onDataReceived(byte[] data, int dataLen);
	}

	public boolean open() {

		try {
			// A failure here returns false before any stream, power line or thread is set up, so
			// send must only follow a successful open.
			mSerialPort = new SerialPort(14, 9600, 0);
		} catch (Exception e) {
			return false;
		}
		inputStream = mSerialPort.getInputStream();
		outputStream = mSerialPort.getOutputStream();
		mSerialPort.psam_poweron();
		mSerialPort.power_5Von();
		recvThread = new RecvThread();
		recvThread.start();
		return true;
	}

	public void registerDataReceived(DataReceived callback) {
		dataReceived = callback;
	}

	/**
	 * Returns false when writing the command fails, so it was not sent.
	 */
	public boolean send(boolean isHex, String cmd) {
		// Non-hex commands are written as cmd.getBytes(), which uses the platform default charset.
		Log.e(TAG, "send: " + isHex + "cmd:" + cmd);
		try {
			if (isHex)
				outputStream.write(Tools.HexString2Bytes(cmd));
			else
				outputStream.write(cmd.getBytes());

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Blocks the calling thread for the 500 ms pause between power-off and power-on.
	 */
	public void refresh() {
		mSerialPort.psam_poweroff();
		mSerialPort.power_5Voff();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mSerialPort.psam_poweron();
		mSerialPort.power_5Von();
	}

	/**
	 * Interrupting only asks the reader to stop; it notices at its next isInterrupted check or
	 * during its sleep.
	 */
	public void close() {
		if (recvThread != null) {
			recvThread.interrupt();

		}
		if (mSerialPort != null) {
			mSerialPort.psam_poweroff();
			mSerialPort.power_5Voff();
			try {
				inputStream.close();
				outputStream.close();
			} catch (IOException e) {
			}
			mSerialPort.close(14);

		}
	}

	private class RecvThread extends Thread {

		@Override
		public void run() {
			super.run();
			// any exception, including an interrupt during sleep, ends the thread
			try {
				while (!isInterrupted()) {

					// A fresh buffer on each pass means the callback may keep the array; only its
					// first dataLen bytes are valid.
					byte[] buffer = new byte[1024];
					if (inputStream == null)
						return;

					int size = inputStream.read(buffer);

					if (size > 0) {
						// Runs on the reader thread and needs registerDataReceived to have been
						// called first; otherwise the exception ends the thread.
						dataReceived.onDataReceived(buffer, size);
					}
					Thread.sleep(10);// 延时10ms
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
