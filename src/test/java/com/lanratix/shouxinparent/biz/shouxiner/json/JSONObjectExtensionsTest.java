package com.lanratix.shouxinparent.biz.shouxiner.json;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The arguments of a shouxiner:// command are read by name whatever their case.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JSONObjectExtensionsTest {
	@Test
	public void readsArgumentsIgnoringCaseAndType() throws Exception {
		JSONObject args = new JSONObject("{\"GroupId\":\"12\",\"count\":3}");
		assertEquals("12", JSONObjectExtensions.getIgnoreCase(args, "groupid"));
		assertEquals("none", JSONObjectExtensions.getIgnoreCase(args, "userid", "none"));
		assertEquals(3, JSONObjectExtensions.getByType(args, "count", int.class));
		assertEquals("3", JSONObjectExtensions.getByType(args, "count", String.class));
	}
}
