// Stand-in for an RG- printer (a device), as rego.printlib talks to it. start() listens on
// CloudServer.address() at an ephemeral port, for EthernetPort's "ip:port"; serve(in, out) runs the
// same printer on other streams, such as a Robolectric Bluetooth socket's. It records every byte it
// receives and answers what the library asks: the ESC/POS status (DLE EOT n) and process ID
// (GS ( H) queries, the vendor status queries (GS 0x84 in the MODE mode), the v2, v3 and v4
// connect checks (v2 with PrintPort's cipher, v3/v4 proving the printer's id), and the DT-V1
// (1F 00 ..) and DT-V2 (5A A5 25 25 57 50 53 1A ..) transfer frames, whose payload it keeps apart.
// It prints at once, so its buffer is always free.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Printer {
	private static final int FREE = 2000;
	private static final byte[] KEY = "KEY_0000".getBytes();
	private static final int[] DT2_HEADER = { 0x5A, 0xA5, 0x25, 0x25, 0x57, 0x50, 0x53, 0x1A };

	/** DLE EOT 4 answers 0x72 (paper end) instead of 0x12. */
	public volatile boolean paperOut;
	/** The digit GS 84 02 reports; 0 is normal. */
	public volatile int errorDigit;
	/** The counters GS 84 03 (16 bits) and GS 84 04 (32 bits) report; GS 84 06 clears the second. */
	public volatile int counter16;
	public volatile int counter32;
	/** Each DT-V2 answer comes in two writes a moment apart, as over a slow link. */
	public volatile boolean splitReplies;

	private final byte[] mId;
	private final ByteArrayOutputStream mReceived = new ByteArrayOutputStream();
	private final ByteArrayOutputStream mData = new ByteArrayOutputStream();
	private final List<Socket> mSockets = new ArrayList<Socket>();
	private ServerSocket mServer;
	private Object mCipher;
	private int mPackets;

	/**
	 * @param idHex the printer's id (up to 9 bytes in hex) that the v3 and v4 checks prove; null
	 *              for a printer that does not answer them
	 */
	public Printer(String idHex) {
		mId = idHex == null ? null : new byte[12];
		for (int i = 0; idHex != null && i < idHex.length() / 2; i++) {
			mId[i] = (byte) (Integer.parseInt(idHex.substring(2 * i, 2 * i + 2), 16) ^ KEY[i % 8]);
		}
	}

	/** Listens for connections; returns the "ip:port" to connect to. */
	public String start() throws IOException {
		mServer = new ServerSocket(0, 5, InetAddress.getByName(CloudServer.address()));
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						Socket s = mServer.accept();
						synchronized (mSockets) {
							mSockets.add(s);
						}
						serve(s.getInputStream(), s.getOutputStream());
					}
				} catch (IOException e) {
					// closed
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return CloudServer.address() + ":" + mServer.getLocalPort();
	}

	public void stop() throws IOException {
		mServer.close();
		synchronized (mSockets) {
			for (Socket s : mSockets) {
				s.close();
			}
		}
	}

	/** Runs the printer on the host's stream in and the stream out to the host, on a thread of its own. */
	public void serve(final InputStream in, final OutputStream out) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Printer.this.run(new PushbackInputStream(new FilterInputStream(in) {
						@Override
						public int read() throws IOException {
							int b = super.read();
							if (b >= 0) {
								synchronized (Printer.this) {
									mReceived.write(b);
								}
							}
							return b;
						}
					}, 16), out);
				} catch (Exception e) {
					// the host went away
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** Every byte received so far. */
	public synchronized byte[] received() {
		return mReceived.toByteArray();
	}

	/** The payload of the DT-V1 and DT-V2 transfers so far. */
	public synchronized byte[] data() {
		return mData.toByteArray();
	}

	public synchronized void clear() {
		mReceived.reset();
		mData.reset();
	}

	private void run(PushbackInputStream in, OutputStream out) throws Exception {
		int b;
		while ((b = in.read()) >= 0) {
			if (b == 0x10 && match(in, 0x04)) {
				int n = in.read();
				reply(out, n == 4 && paperOut ? 0x72 : 0x12);
			} else if (b == 0x1D && match(in, 0x28, 0x48, 0x06, 0x00, 0x30, 0x30)) {
				byte[] id = read(in, 4);
				reply(out, 0x37, 0x22, id[0], id[1], id[2], id[3], 0);
			} else if (b == 0x1D && match(in, 0x1A, 0x1B, 0x1C, 0x1D, 'M', 'O', 'D', 'E')) {
				// into (00) or out of (02) the mode of the vendor queries
				in.read();
			} else if (b == 0x1D && match(in, 0x84)) {
				vendorQuery(in, out);
			} else if (b == 0x1D && match(in, 0x80, 0x01) && mId != null) {
				byte[] answer = new byte[17];
				System.arraycopy(mId, 0, answer, 0, 12);
				write(out, answer);
			} else if (b == 0x1B && match(in, 0x76) && mId != null) {
				byte[] answer = new byte[48];
				System.arraycopy(mId, 0, answer, 38, 9);
				write(out, answer);
			} else if (b == 0x1F && match(in, 0x0C, 0x1D, 0x2F, 0x3E)) {
				write(out, answerV2(read(in, 8)));
			} else if (b == 0x1F && match(in, 0x00)) {
				transferV1(in, out);
			} else if (b == 0x5A && match(in, 0xA5, 0x25, 0x25, 0x57, 0x50, 0x53, 0x1A)) {
				transferV2(in, out);
			}
		}
	}

	private void vendorQuery(PushbackInputStream in, OutputStream out) throws IOException {
		int n = in.read();
		if (n == 2) {
			write(out, new byte[] { 0, 0, 0, 0, 0, '1', '1', '6', '0', '0', (byte) ('0' + errorDigit), 0 });
		} else if (n == 3) {
			reply(out, counter16 >> 8, counter16);
		} else if (n == 4) {
			reply(out, counter32 >> 24, counter32 >> 16, counter32 >> 8, counter32);
		} else if (n == 6) {
			read(in, 4);
			counter32 = 0;
		}
	}

	/** The v2 check: the host's 8 bytes deciphered twice, the first four in reverse at the end, enciphered twice. */
	private byte[] answerV2(byte[] challenge) throws Exception {
		byte[] code = cipher("_Decipher", cipher("_Decipher", challenge));
		byte[] plain = new byte[8];
		for (int i = 0; i < 4; i++) {
			plain[i] = code[i];
			plain[7 - i] = code[i];
		}
		return cipher("_Encipher", cipher("_Encipher", plain));
	}

	private byte[] cipher(String name, byte[] in) throws Exception {
		Class<?> c = Class.forName("rego.printlib.printdeviceorganizer.command.PrintPort");
		if (mCipher == null) {
			Constructor<?> constructor = c.getDeclaredConstructor();
			constructor.setAccessible(true);
			mCipher = constructor.newInstance();
		}
		Method m = c.getDeclaredMethod(name, byte[].class, byte[].class);
		m.setAccessible(true);
		byte[] out = new byte[8];
		m.invoke(mCipher, in, out);
		return out;
	}

	/** DT-V1: 1F 00 14 n queries, 1F 00 13 closes the stored job, 1F 00 11 carries a block; answers are 66 bytes. */
	private void transferV1(PushbackInputStream in, OutputStream out) throws IOException {
		byte[] answer = new byte[66];
		answer[0] = 0x0F;
		answer[1] = 0x01;
		int cmd = in.read();
		if (cmd == 0x14) {
			int n = in.read();
			int value = n == 0 ? mPackets : n == 1 ? FREE : 0;
			answer[2] = (byte) value;
			answer[3] = (byte) (value >> 8);
		} else if (cmd == 0x13) {
			read(in, 2);
			mPackets = 0;
		} else if (cmd == 0x11) {
			byte[] head = read(in, 4);
			int size = (head[0] & 0xFF) | (head[1] & 0xFF) << 8;
			if (size > 300) {
				// blocks are at most 300 bytes: these were page bytes that only looked like a frame
				return;
			}
			byte[] block = read(in, size);
			synchronized (this) {
				mData.write(block, 0, block.length);
			}
			mPackets = (head[2] & 0xFF) | (head[3] & 0xFF) << 8;
			answer[2] = 1;
			answer[3] = (byte) FREE;
			answer[4] = (byte) (FREE >> 8);
		} else if (cmd == 0x15) {
			in.read();
			answer[0] = 0x12;
		} else {
			return;
		}
		write(out, answer);
	}

	/** DT-V2: cmd 1 prepares (11 bytes) or clears (1 byte), cmd 32 brings the file, cmd 4 asks for memory. */
	private void transferV2(PushbackInputStream in, OutputStream out) throws IOException {
		byte[] head = read(in, 8);
		int cmd = head[0] & 0xFF;
		int len = (head[1] & 0xFF) | (head[2] & 0xFF) << 8 | (head[3] & 0xFF) << 16;
		byte[] data = read(in, len);
		if (cmd == 32) {
			synchronized (this) {
				mData.write(data, 0, len);
			}
			writeV2(out, frame(4, 3));
		} else if (cmd == 1 || cmd == 4) {
			writeV2(out, frame(cmd, 0));
		}
	}

	private void writeV2(OutputStream out, byte[] f) throws IOException {
		if (splitReplies) {
			write(out, Arrays.copyOf(f, 10));
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			f = Arrays.copyOfRange(f, 10, f.length);
		}
		write(out, f);
	}

	private static byte[] frame(int cmd, int code) {
		byte[] f = new byte[17];
		for (int i = 0; i < 8; i++) {
			f[i] = (byte) DT2_HEADER[i];
		}
		f[8] = (byte) cmd;
		f[9] = 1;
		int sum = code;
		for (int i = 0; i < 14; i++) {
			sum += f[i] & 0xFF;
		}
		f[14] = (byte) sum;
		f[15] = (byte) (sum >> 8);
		f[16] = (byte) code;
		return f;
	}

	private static boolean match(PushbackInputStream in, int... expected) throws IOException {
		int[] got = new int[expected.length];
		for (int i = 0; i < expected.length; i++) {
			got[i] = in.read();
			if (got[i] != expected[i]) {
				for (int k = i; k >= 0; k--) {
					if (got[k] >= 0) {
						in.unread(got[k]);
					}
				}
				return false;
			}
		}
		return true;
	}

	private static byte[] read(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			int c = in.read();
			if (c < 0) {
				throw new IOException("closed");
			}
			b[i] = (byte) c;
		}
		return b;
	}

	private static void reply(OutputStream out, int... bytes) throws IOException {
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) bytes[i];
		}
		write(out, b);
	}

	private static void write(OutputStream out, byte[] b) throws IOException {
		out.write(b);
		out.flush();
	}
}
