package com.dorvitra.dmc;

import standin.MpovDevice;
import org.junit.rules.ExternalResource;

/** Test helper: the device stand-in, started before each test and stopped after it. */
public class MpovDeviceRule extends ExternalResource {
	public MpovDevice device;

	@Override
	protected void before() throws Exception {
		device = new MpovDevice().start();
	}

	@Override
	protected void after() {
		device.stop();
	}
}
