/*
 * Opens HelpActivity and ContactActivity with Robolectric, reads their texts through
 * MainActivityTest.text, and checks that each back button finishes its screen.
 */
package com.pelranor.mobconnector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelranor.mobconnector.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help and contact screens: their texts, and back. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void helpShowsTheTipsAndBackCloses() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// Each tip must start with the app_item string and be more than four characters longer, so
		// a tip cannot be just the bullet.
		String bullet = help.getString(R.string.app_item);
		int[] tips = { R.id.versionTip, R.id.networkTip, R.id.latencyTip, R.id.distanceTip, R.id.rangeTip,
				R.id.hardwareTip, R.id.distanceTip2, R.id.rangeTip2 };
		for (int id : tips) {
			String tip = MainActivityTest.text(help, id);
			assertTrue(tip, tip.startsWith(bullet) && tip.length() > bullet.length() + 4);
		}
		help.findViewById(R.id.helpBackButton).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void contactShowsTheWaysToReachUsAndBackCloses() {
		ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
		assertEquals("联系我们", MainActivityTest.text(contact, R.id.activity_phone_contact_center_tv));
		// Only checks that the contact text is not empty.
		assertTrue(MainActivityTest.text(contact, R.id.activity_phone_contact_first_relativelayout_text2).length() > 0);
		contact.findViewById(R.id.activity_phone_contact_left_back).performClick();
		assertTrue(contact.isFinishing());
	}
}
