/*
 * Talks to a network printer over TCP by handing every socket operation to one worker thread.
 * OpenPort parses "host:port", starts SocketThread and waits up to 2 s on waitObject for the
 * connect result. After that, SendData, RecvData and ClosePort each set operType and pending under
 * waitObject, wake the worker, and wait up to 1 s on resultObj. The worker holds waitObject while
 * it carries out an operation, so requests run one at a time.
 */
package rego.printlib.printdeviceorganizer.interacion;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

public class EthernetPort extends PortObjects {
	public String strPortName;
	/**
	 * Created by each OpenPort call and used by every other method, so OpenPort must run first.
	 */
	private SocketThread socketThread;
	private Object waitObject;
	
	public EthernetPort(){
		mPortOpened = false;
		waitObject = new Object();
	}
	
	@Override
	public boolean IsConnected() {
		return socketThread.isPortOpened();
	}

	/**
	 * portName is "host:port"; for example, "printer:9100" gives host "printer" and port 9100.
	 * Returns 1 if the worker connected, 2 if it did not, and 0 when the text cannot be parsed or
	 * another exception occurs.
	 */
	@Override
	public int OpenPort(String portName) {
		int result = 0;

		try {
			String strIP = portName.substring(0, portName.indexOf(':'));
			int portNum = Integer.parseInt(portName.substring(portName.indexOf(':') + 1, portName.length()));

			socketThread = new SocketThread(strIP, portNum);
			Thread t = new Thread(socketThread);
			t.start();

			// If the worker takes the lock first and notifies before this wait begins, the wait
			// runs out its 2 s and the flag check still gives the right answer.
			synchronized (waitObject) {
				waitObject.wait(2000);
				if (socketThread.isPortOpened()) {
					result = 1;
				} else {
					result = 2;
				}
			}

		} catch (Exception e) {
			Log.d("PRINTLIB", e.getMessage());
		}
		return result;
	}

	/**
	 * Returns 1 only when an open port was shut, and 0 when it was not open.
	 */
	@Override
	public int ClosePort() {
		if (socketThread.isPortOpened()) {
			if (socketThread.ClosePort())
				return 1;
		}
		return 0;
	}

	/**
	 * Returns length only when the worker reports a finished write within 1 s.
	 */
	@Override
	public int WriteToPort(byte[] bytes, int start, int length) {
		if (socketThread.isPortOpened()) {

			if (socketThread.SendData(bytes, start, length))
				return length;
		}
		return 0;
	}

	@Override
	public int ReadFromPort(byte[] buffer, int len) {
		if (socketThread.isPortOpened()) {
			return socketThread.RecvData(buffer, len);
		}
		return 0;
	}

	@Override
	public int ReadFromPort(byte[] buffer) {
		if (socketThread.isPortOpened()) {
			return socketThread.RecvData(buffer, buffer.length);
		}
		return 0;
	}
	
	public static ArrayList<String> GetBoundDevices() {
        return null;

	}
	private class SocketThread implements Runnable {
		private Socket mmSocket;
		private OutputStream mmOutStream;
		private InputStream mmInStream;
		private Integer ipPort;
		private String ipAddr;
		private boolean portOpened;

		private Integer operType;
		private byte[] sendData;
		private Object resultObj;
		private byte[] readData;
		private int readLen;
		private boolean sendRet;
		// set with each request, so a request made while the worker is busy is not lost
		private boolean pending;
		// cleared with each request and set when the worker has carried it out
		private boolean done;

		public boolean isPortOpened() {
			return portOpened;
		}

		public SocketThread(String ipAddress, int Port) {
			ipAddr = ipAddress;
			ipPort = Port;
			portOpened = false;
			operType = 0;
			resultObj = new Object();
			readData = new byte[1024];
			readLen = 0;
			sendRet = false;
		}

		/**
		 * Copies the slice so the caller may reuse its buffer at once. done is read under
		 * resultObj, the same lock the worker sets it under, so a result that arrived before this
		 * block is seen without waiting and a later one wakes the wait.
		 */
		public boolean SendData(byte[] bytes, int start, int length) {
			boolean result = false;
			operType = 1;
			sendData = new byte[length];
			System.arraycopy(bytes, start, sendData, 0, length);

			synchronized (waitObject) {
				pending = true;
				done = false;
				waitObject.notifyAll();
			}

			synchronized (resultObj) {
				try {
					if (!done) {
						resultObj.wait(1000);
					}
					if (done && sendRet) {
						
						result = true;
						Log.d("PRINTLIB", "写数据成功");
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		/**
		 * Clears portOpened first so the outer methods stop issuing requests, then wakes the
		 * worker, which leaves its loop and closes the socket. The wait ends on the worker's
		 * signal or after 1 s, and true is returned either way.
		 */
		public boolean ClosePort() {
			boolean result = true;
			operType = 0;
			portOpened = false;

			synchronized (waitObject) {
				pending = true;
				waitObject.notifyAll();
			}

			synchronized (resultObj) {
				try {
					resultObj.wait(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}	
			return result;
		}

		public int RecvData(byte[] bytes, int len) {
			int result = 0;
			operType = 2;
			readData = new byte[Math.min(bytes.length, 1024)];

			synchronized (waitObject) {
				pending = true;
				done = false;
				waitObject.notifyAll();
			}

			// At most 1024 bytes per read, and no more than bytes holds. A value of -1 (end of
			// stream) is returned without copying; 0 if the read has not ended within 1 s.
			synchronized (resultObj) {
				try {
					if (!done) {
						resultObj.wait(1000);
					}
					if (done && readLen > 0) {
						Log.d("PRINTLIB", "读取数据成功，个数:" + readLen);
						System.arraycopy(readData, 0, bytes, 0, readLen);
					}
					result = done ? readLen : 0;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return result;
		}

		/**
		 * Connects with a 2 s timeout while holding waitObject and notifies in finally, so
		 * OpenPort wakes on failure too.
		 */
		public void run() {
			synchronized (waitObject) {
				try {
					InetSocketAddress socketAddress = new InetSocketAddress(ipAddr, ipPort);
					mmSocket = new Socket();
					mmSocket.connect(socketAddress, 2000);

					// A read with no data throws after 1 s, leaving readLen at 0;
					// setTcpNoDelay(false) keeps Nagle's algorithm on.
					mmSocket.setSoTimeout(1000);
					mmSocket.setTcpNoDelay(false);

					mmOutStream = mmSocket.getOutputStream();
					mmInStream = mmSocket.getInputStream();

					portOpened = true;
				} catch (Exception e) {
					Log.d("PRINTLIB",e.getMessage());		
				} finally {				
					waitObject.notifyAll();
				}
			}

			if (portOpened) {
				while (true) {
					synchronized (waitObject) {
						try {
							// Waiting until pending is set covers spurious wakeups and a request
							// posted while the worker was not yet waiting.
							while (!pending) {
								waitObject.wait();
							}
							pending = false;

							if (operType == 0) {
								Log.d("PRINTLIB", "收到关闭线程通知");
								break;
							}
							
							if (operType == 1) {
								Log.d("PRINTLIB", "收到写数据通知");
								sendRet = false;
								try {
									mmOutStream.write(sendData, 0, sendData.length);
									sendRet = true;
								} catch (IOException e) {
									Log.e("PRINTLIB", "Exception during write", e);
								}
							} else if (operType == 2) {
								readLen = 0;
								Log.d("PRINTLIB", "收到读数据通知");
								try {
									readLen = mmInStream.read(readData, 0, readData.length);
								} catch (IOException e) {
									Log.e("PRINTLIB", "Exception during read", e);
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						} finally {
							// done is set after a failed operation and after the close request
							// too, so the caller's wait ends early; the caller then checks sendRet
							// or readLen.
							synchronized (resultObj) {
								done = true;
								resultObj.notifyAll();
							}
						}
					}
				}
			}
			Log.d("PRINTLIB", "收到消息，线程退出");
			// the socket and its streams close with the worker, also after a failed connect
			try {
				if (mmSocket != null) {
					mmSocket.close();
				}
			} catch (IOException e) {
				// nothing more to release
			}
		}
	}

}
