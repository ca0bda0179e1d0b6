/*
 * Calls ApiProcessorImpl and UdpProcessorImpl at the loopback address where the MpovDevice of
 * MpovDeviceRule listens, then checks what that device recorded. This covers the fields set by
 * HTTP calls, the listener callbacks in order, and the bytes of each UDP datagram. With the device
 * stopped, the calls take their failure paths.
 */
package com.dorvitra.dmc.processor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvitra.dmc.AppRun;
import com.dorvitra.dmc.MpovDeviceRule;
import com.dorvitra.dmc.processor.impl.ApiProcessorImpl;
import com.dorvitra.dmc.processor.impl.UdpProcessorImpl;
import com.dorvitra.dmc.processor.interfaces.ApiProcessor;

import java.util.ArrayList;
import java.util.List;

import standin.MpovDevice;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The device's HTTP API and UDP commands, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest {
	private static final String IP = "127.0.0.1";
	@Rule
	public final MpovDeviceRule box = new MpovDeviceRule();
	private MpovDevice device;

	@Before
	public void takeDevice() {
		device = box.device;
	}

	/**
	 * Records each listener callback in order, with done carrying its message, so one list shows
	 * the sequence across both calls.
	 */
	static class Calls implements ApiProcessor.IApiProcessorListener {
		final List<String> seen = new ArrayList<String>();

		public void onStartPorcess() {
			seen.add("start");
		}

		public void onPostComplete(String msg) {
			seen.add("done " + msg);
		}

		public void onGetDirectLinkComplete(String directLink) {
			seen.add("link");
		}

		public void onFail(Exception e) {
			seen.add("fail");
		}
	}

	@Test
	public void apiCallsReachTheDevice() {
		ApiProcessorImpl api = new ApiProcessorImpl();
		Calls calls = new Calls();
		api.wirelessSetting(IP, "Home Net-5G", "secret 1", calls);
		assertEquals("Home Net-5G", device.ssid);
		assertEquals("secret 1", device.key);
		for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
			// The key must not appear in any log line.
			assertFalse(line.msg.contains("secret 1"));
		}
		api.restartWifi(IP, calls);
		// Each call reports start then done, and the first reports the device's JSON reply.
		assertEquals("[start, done {\"result\": \"ok\"}, start, done restartWifi ok]", calls.seen.toString());
		assertEquals("wifi", device.mode);

		api.resetAp(IP);
		assertEquals("softap", device.mode);
		api.resumewifi(IP);
		assertEquals("wifi", device.mode);
		api.setLanguage(IP, "zh_cn");
		assertEquals("zh_CN", device.language);
		api.setLanguage(IP, "fr_FR");
		// fr_FR is sent as en_US, while zh_cn is sent as zh_CN.
		assertEquals("en_US", device.language);

		device.networks.add("Home Net");
		assertTrue(api.getWifiList(IP).contains("Home Net"));
	}

	@Test
	public void ssidGoesAsUpperCaseHexOfItsBytes() {
		assertEquals("4D2D504F562041622E", new ApiProcessorImpl().encode("M-POV Ab."));
	}

	@Test
	public void aDeviceThatDoesNotAnswerGivesNullOrFail() {
		device.stop();
		ApiProcessorImpl api = new ApiProcessorImpl();
		// With no device answering, the getters return null, and the listener calls report fail
		// after start.
		assertNull(api.getDeviceName(IP));
		assertNull(api.getMpoVMacAddress(IP));
		assertNull(api.getWifiList(IP));
		Calls calls = new Calls();
		api.wirelessSetting(IP, "Home", "k", calls);
		api.restartWifi(IP, calls);
		assertEquals("[start, fail, start, fail]", calls.seen.toString());
	}

	@Test
	public void udpCallsSendOneDatagramEach() {
		UdpProcessorImpl udp = new UdpProcessorImpl();
		udp.remoteControl(IP, (char) 0x02);
		udp.seekControl(IP, 300000);
		udp.volControl(IP, (char) 0x06, 30);
		udp.zoomControl(IP, (char) 0x08, 2);
		udp.aspectControl(IP, "2");
		udp.muteControl(IP, (char) 0x07, (char) 1);
		udp.imgRotation(IP, -90);
		// The expected bytes per call are a one-byte command; 5 followed by 300000 as four
		// little-endian bytes (0x000493E0 gives E0 93 04 00); command and value pairs; aspect "2"
		// as the text 112; and the rotation -90 as its text.
		assertDatagrams(new byte[] { 2 }, new byte[] { 5, (byte) 0xE0, (byte) 0x93, 4, 0 }, new byte[] { 6, 30 },
				new byte[] { 8, 2 }, "112".getBytes(), new byte[] { 7, 1 }, "-90".getBytes());
	}

	@Test
	public void seekIsLittleEndianAndVolumeKeepsItsLowByte() {
		UdpProcessorImpl udp = new UdpProcessorImpl();
		udp.seekControl(IP, 0x12345678);
		// 300 keeps only its low byte, since 300 - 256 = 44, and -5 is sent as 0.
		udp.volControl(IP, (char) 0x06, 300);
		udp.volControl(IP, (char) 0x06, -5);
		udp.zoomControl(IP, (char) 0x08, 0);
		assertDatagrams(new byte[] { 5, 0x78, 0x56, 0x34, 0x12 }, new byte[] { 6, 44 }, new byte[] { 6, 0 }, new byte[] { 8, 0 });
	}

	private void assertDatagrams(byte[]... expected) {
		// Waits up to 3 s for enough datagrams to be recorded, then demands the exact count and
		// the bytes of each in order.
		AppRun.waitFor(() -> device.datagrams.size() >= expected.length, 3000);
		assertEquals(expected.length, device.datagrams.size());
		for (int i = 0; i < expected.length; i++) {
			assertArrayEquals("datagram " + i, expected[i], device.datagrams.get(i));
		}
	}
}
