/*
 * Runs the SNTP client against a local NTP server whose clock is one hour (3,600,000 ms) ahead and
 * expects that time within 500 ms. Once the server stops, a request must return false.
 */
package com.dorrinix.ppmobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.NtpServer;

public class SntpClientTest {
	@Test
	public void getsTheServersTimeAndFailsWithoutAnAnswer() throws Exception {
		NtpServer server = new NtpServer(3_600_000L);
		SntpClient client = new SntpClient();
		assertTrue(client.requestTime(server.host(), 2000));
		assertEquals(System.currentTimeMillis() + 3_600_000L, client.getNtpTime(), 500);

		server.stop();
		assertFalse(client.requestTime(server.host(), 200));
	}
}
