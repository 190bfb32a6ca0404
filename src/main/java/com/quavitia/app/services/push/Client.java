/*
 * Keeps one TCP connection and reports on it through Observable. start() runs a reader thread that
 * connects with a 15-second timeout. It then starts a writer thread that drains the outbox in
 * order and loops reading length-prefixed frames. An I/O failure on either thread goes through
 * disconnected(), which reports status 2 once and marks the client closed; after that, tell()
 * stays silent.
 */
package com.quavitia.app.services.push;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Observable;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The push service's connection to the push server (ip and port from RouteService): one TCP
 * socket carrying frames of version byte, op byte, 2-byte length and body. Observers are told of
 * each change with getStatus(): 1 connected, 2 disconnected, 3 a message sent (data: its
 * ByteBuffer), 4 a message received (data: the whole frame as a ByteBuffer). Messages given to
 * send() before the connection stands go out once it does.
 */
class Client extends Observable {
	private static final int CONNECT_TIMEOUT = 15 * 1000;

	private final String ip;
	private final int port;
	/**
	 * Unbounded, so send() never blocks; messages queued before the connection stands wait here.
	 */
	private final LinkedBlockingQueue<byte[]> outbox = new LinkedBlockingQueue<byte[]>();
	private volatile Socket socket;
	private volatile boolean closed;
	private volatile int status;
	private Thread reader;
	private volatile Thread writer;

	Client(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public int getStatus() {
		return status;
	}

	/** Connects and reads on a thread of its own. */
	public void start() {
		reader = new Thread(new Runnable() {
			@Override
			public void run() {
				read();
			}
		}, "PushClient-" + ip + ":" + port);
		reader.setDaemon(true);
		reader.start();
	}

	public void send(byte[] msg) {
		// Messages sent after closing are dropped without notice.
		if (!closed && msg != null)
			outbox.offer(msg);
	}

	/** Ends the connection; observers hear nothing more from this client. */
	public void close() {
		closed = true;
		if (writer != null)
			writer.interrupt();
		Socket s = socket;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Synchronized so the reader and writer threads notify one at a time, and status always
	 * matches the data observers receive.
	 */
	private synchronized void tell(int newStatus, Object data) {
		if (closed)
			return;
		status = newStatus;
		setChanged();
		notifyObservers(data);
	}

	private void read() {
		try {
			Socket s = new Socket();
			socket = s;
			s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
			// close() may have run while connecting; in that case the new socket is closed rather
			// than kept.
			if (closed) {
				s.close();
				return;
			}
			final OutputStream out = s.getOutputStream();
			writer = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (!closed) {
							byte[] msg = outbox.take();
							out.write(msg);
							out.flush();
							tell(3, ByteBuffer.wrap(msg));
						}
					} catch (InterruptedException e) {
					} catch (IOException e) {
						disconnected();
					}
				}
			}, "PushClientWriter");
			writer.setDaemon(true);
			writer.start();
			// Covers a close() that ran before writer was assigned and so could not interrupt it.
			if (closed)
				writer.interrupt();
			tell(1, null);
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (!closed) {
				byte[] head = new byte[4];
				in.readFully(head);
				// Bytes 2 and 3 form an unsigned big-endian length, e.g. 0x01 0x2C gives 300, so
				// the frame is 304 bytes; the most is 65535.
				int length = (head[2] & 0xFF) << 8 | (head[3] & 0xFF);
				ByteBuffer frame = ByteBuffer.allocate(4 + length);
				frame.put(head);
				byte[] body = new byte[length];
				in.readFully(body);
				frame.put(body);
				// Rewound so observers read the frame from its version byte.
				frame.position(0);
				tell(4, frame);
			}
		} catch (IOException e) {
			disconnected();
		}
	}

	private void disconnected() {
		// Checking and setting closed under the lock means only the first failing thread reports
		// status 2.
		synchronized (this) {
			if (closed)
				return;
			tell(2, null);
			closed = true;
		}
		Socket s = socket;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
		if (writer != null)
			writer.interrupt();
	}
}
