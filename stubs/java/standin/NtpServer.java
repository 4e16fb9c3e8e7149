package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * Stands in for an NTP time server (pool.ntp.org in TimeManager): answers SNTP requests on
 * 127.0.0.1, at a port chosen at start (host() gives "127.0.0.1:port" for SntpClient), with this
 * machine's clock moved by the offset it is given.
 */
public class NtpServer implements Runnable {
	public final DatagramSocket socket;
	public final long offsetMillis;

	public NtpServer(long offsetMillis) throws SocketException {
		this.offsetMillis = offsetMillis;
		socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this, "NtpServer");
		thread.setDaemon(true);
		thread.start();
	}

	public String host() {
		return "127.0.0.1:" + socket.getLocalPort();
	}

	@Override
	public void run() {
		byte[] buffer = new byte[48];
		while (!socket.isClosed()) {
			try {
				DatagramPacket request = new DatagramPacket(buffer, buffer.length);
				socket.receive(request);
				long now = System.currentTimeMillis() + offsetMillis;
				// same version as asked, mode 4 (server), stratum 1
				buffer[0] = (byte) ((buffer[0] & 0x38) | 4);
				buffer[1] = 1;
				// the client's transmit time goes back as originate time
				System.arraycopy(buffer, 40, buffer, 24, 8);
				writeTime(buffer, 32, now);
				writeTime(buffer, 40, now);
				socket.send(new DatagramPacket(buffer, buffer.length, request.getSocketAddress()));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	static void writeTime(byte[] buffer, int offset, long millis) {
		long seconds = millis / 1000 + 2208988800L;
		long fraction = (millis % 1000) * 0x100000000L / 1000;
		for (int i = 3; i >= 0; --i, seconds >>= 8, fraction >>= 8) {
			buffer[offset + i] = (byte) seconds;
			buffer[offset + 4 + i] = (byte) fraction;
		}
	}

	public void stop() {
		socket.close();
	}
}
