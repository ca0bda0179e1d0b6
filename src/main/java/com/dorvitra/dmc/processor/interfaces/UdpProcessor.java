/*
 * Declares control commands for a host IP; every method returns void and takes no listener, so no
 * result comes back through this interface.
 */
package com.dorvitra.dmc.processor.interfaces;

public interface UdpProcessor {
	void remoteControl(String hostIp, char command);

	void volControl(String hostIp, char op, int speed);

	void zoomControl(String hostIp, char op, int speed);

	void aspectControl(String hostIp, String control);

	void muteControl(String hostIp, char type, char control);

	void seekControl(String hostIp, int val);

	void imgRotation(String hostIp, int vec);
}
