package com.pelranor.mobconnector.activity;

import static com.pelranor.mobconnector.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ListView;

import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.stubs.tv.TvStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An app from the apps list is shown and pushed to the TV. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {
	@Rule
	public final Phone.Rule phone = new Phone.Rule();
	private TvStandIn tv;

	@Before
	public void setUp() throws Exception {
		tv = phone.tv();
	}

	@Test
	public void anAppFromTheListIsShownAndSentToTheTv() throws Exception {
		Phone.connect(tv);
		ListView apps = page(open(SynInsSoftActivity.class, (Intent) null), 0);
		assertEquals(3, awaitRows(apps, 3));
		tapRow(apps, 1);
		Intent intent = next();
		assertEquals(AppDetailActivity.class.getName(), intent.getComponent().getClassName());
		AppDetailActivity detail = open(AppDetailActivity.class, intent);
		assertEquals("Music Hall", text(detail, R.id.item_app_detail_name));
		assertEquals("电视音乐厅", text(detail, R.id.item_app_detail_package));
		click(detail, R.id.item_app_detail_send);
		// The event text must match exactly, so any change to the JSON the app sends breaks this
		// test.
		assertNotNull(tv.awaitEvent("app open {\"appid\":2,\"tvapkname\":\"com.example.tvapp.musichall\"}", 5000));
	}
}
