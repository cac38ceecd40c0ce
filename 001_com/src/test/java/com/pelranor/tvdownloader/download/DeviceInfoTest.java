/*
 * Checks DeviceInfo's query strings: key order and form encoding in toNetString, raw values in
 * toPostNetString, and an empty result when a text field is null.
 */
package com.pelranor.tvdownloader.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	@Test
	public void queryStringHasEveryKeyInOrderWithTheTextFieldsEncoded() {
		DeviceInfo info = DeviceInfo.getInstance();
		info.init(RuntimeEnvironment.getApplication());
		info.setVname("1.0 beta");
		info.setModel("TV&Box");
		String s = info.toNetString();
		// The space in the version name becomes + and the ampersand in the model becomes %26,
		// while the post form keeps TV&Box as it is.
		assertTrue(s, s.matches("mac=[^&]*&cid=0&vcode=1&vname=1.0\\+beta&installTime=\\d+&net=-?\\d+&apn=\\w+"
				+ "&loaction=&imei=[^&]*&imsi=[^&]*&os=Android&osVersion=[^&]*&model=TV%26Box&microsd=\\d+"
				+ "&isRoot=[01]&language=\\w+&plat=4"));
		assertTrue(info.toPostNetString().contains("&model=TV&Box&"));
	}

	@Test
	public void aMissingTextFieldGivesAnEmptyStringNotAPartOne() {
		DeviceInfo info = DeviceInfo.getInstance();
		info.init(RuntimeEnvironment.getApplication());
		info.setOs(null);
		assertEquals("", info.toNetString());
		// DeviceInfo is a shared singleton, so the field is restored for later tests.
		info.setOs("Android");
	}
}
