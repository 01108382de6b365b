// Stand-in for the device's serial port (com.example.uartdemo.SerialPort, a JNI driver for the handheld's
// UART with power-line control; no library serves it). There is no UART here: the device on a port is a pair
// of streams that the host (a run or a test) supplies with setDevice(port, in, out). Opening a port with no
// device throws an Exception, as Hwdzd.open expects. The power lines have nothing to switch here.
package com.example.uartdemo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SerialPort {

	private static final Map<Integer, Object[]> DEVICES = new ConcurrentHashMap<>();

	private final InputStream inputStream;
	private final OutputStream outputStream;

	/** The host's part: attaches a device (what it sends, what it receives) to a port; null removes it. */
	public static void setDevice(int port, InputStream fromDevice, OutputStream toDevice) {
		if (fromDevice == null || toDevice == null) {
			DEVICES.remove(port);
		} else {
			DEVICES.put(port, new Object[]{fromDevice, toDevice});
		}
	}

	/** baud and flags are the line settings of a real UART; the supplied streams have none. */
	public SerialPort(int port, int baud, int flags) throws IOException {
		Object[] device = DEVICES.get(port);
		if (device == null) {
			throw new IOException("no serial device on port " + port);
		}
		inputStream = (InputStream) device[0];
		outputStream = (OutputStream) device[1];
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void psam_poweron() {
	}

	public void psam_poweroff() {
	}

	public void power_5Von() {
	}

	public void power_5Voff() {
	}

	/** The caller has closed the streams, so the device is gone until the host supplies a new pair. */
	public void close(int port) {
		DEVICES.remove(port);
	}
}
