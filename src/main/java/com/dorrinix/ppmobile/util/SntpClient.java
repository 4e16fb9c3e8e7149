package com.dorrinix.ppmobile.util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Asks a time server for the time with one SNTP request (RFC 4330) over UDP. The host may name a
 * port as "host:port"; without one the NTP port 123 is used.
 */
public class SntpClient {
	public static final int NTP_PORT = 123;
	// Seconds from 1900, where NTP time starts, to 1970.
	public static final long OFFSET_1900_TO_1970 = 2208988800L;

	public long ntpTime;

	/**
	 * Returns true when the server answered within timeout milliseconds; getNtpTime() then gives
	 * the server's time at the moment the answer arrived, corrected by half the round trip.
	 */
	public boolean requestTime(String host, int timeout) {
		int colon = host.lastIndexOf(':');
		int port = colon < 0 ? NTP_PORT : Integer.parseInt(host.substring(colon + 1));
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setSoTimeout(timeout);
			InetAddress address = InetAddress.getByName(colon < 0 ? host : host.substring(0, colon));
			byte[] buffer = new byte[48];
			// leap indicator 0, version 3, mode 3 (client)
			buffer[0] = 0x1b;
			long requestTime = System.currentTimeMillis();
			writeTime(buffer, 40, requestTime);
			socket.send(new DatagramPacket(buffer, buffer.length, address, port));
			socket.receive(new DatagramPacket(buffer, buffer.length));
			long responseTime = System.currentTimeMillis();
			// mode 4 is a server's answer
			if ((buffer[0] & 7) != 4) return false;
			long receiveTime = readTime(buffer, 32);
			long transmitTime = readTime(buffer, 40);
			long offset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
			ntpTime = responseTime + offset;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public long getNtpTime() {
		return ntpTime;
	}

	// An NTP timestamp: whole seconds since 1900, then the fraction of a second, 32 bits each.
	public static long readTime(byte[] buffer, int offset) {
		long seconds = 0, fraction = 0;
		for (int i = 0; i < 4; ++i) {
			seconds = (seconds << 8) | (buffer[offset + i] & 0xff);
			fraction = (fraction << 8) | (buffer[offset + 4 + i] & 0xff);
		}
		return (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L;
	}

	public static void writeTime(byte[] buffer, int offset, long time) {
		long seconds = time / 1000 + OFFSET_1900_TO_1970;
		long fraction = (time % 1000) * 0x100000000L / 1000;
		for (int i = 3; i >= 0; --i) {
			buffer[offset + i] = (byte) seconds;
			buffer[offset + 4 + i] = (byte) fraction;
			seconds >>= 8;
			fraction >>= 8;
		}
	}
}
