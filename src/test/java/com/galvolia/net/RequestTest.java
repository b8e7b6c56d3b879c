/*
 * Exercises Request end to end against the test backend: run builds a request whose JsonCallBack
 * parses replies as PublicEntity, sends it without a dialog and polls until either callback has
 * fired. One test checks that GET values with spaces, ampersands, equals signs and JSON arrive
 * intact; the other calls a name with no handler and expects onFailure only.
 */
package com.galvolia.net;

import com.AppException;
import com.galvolia.Stand;
import com.galvolia.entity.PublicEntity;
import com.galvolia.net.callback.JsonCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import stub.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

	/**
	 * Each run sets one of these; JUnit's new instance per test keeps both null at the start.
	 */
	private PublicEntity reply;
	private AppException failure;

	private void run(String urlMethod, Request.RequestMethod method, HashMap<String, Object> map) {
		Request request = new Request(urlMethod, method, map);
		request.setCallBack(new JsonCallBack<PublicEntity>() {
			@Override
			public void onSuccess(PublicEntity result) {
				reply = result;
			}

			@Override
			public void onFailure(AppException result) {
				failure = result;
			}
		}.setReturnClass(PublicEntity.class));
		request.executeForNoDilaog(RuntimeEnvironment.getApplication());
		Stand.until(() -> reply != null || failure != null);
	}

	@Test
	public void getValuesWithJsonAndSpacesArriveWhole() {
		Backend backend = Stand.backend();
		final String[] seen = new String[2];
		// The handler records the raw Title parameter and the API field read from the call, then
		// answers ok.
		backend.on("EchoTest", call -> {
			seen[0] = call.params.get("Title");
			seen[1] = call.s("API");
			return Backend.ok();
		});
		HashMap<String, Object> json = new HashMap<String, Object>();
		json.put("API", "Echo List");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Title", "a b&c=d");
		map.put("ValueStr", "{\"API\":\"Echo List\"}");
		// Sign is the MD5 of the JSON string followed by a fixed key, built with the app's own
		// Common.getMD5Str.
		map.put("Sign", com.galvolia.utils.Common.getMD5Str("{\"API\":\"Echo List\"}" + "YOUR_SIGN_KEY"));
		run("EchoTest", Request.RequestMethod.GET, map);
		assertNull(failure);
		assertEquals(1, reply.getResult());
		assertEquals("a b&c=d", seen[0]);
		assertEquals("Echo List", seen[1]);
	}

	@Test
	public void nonOkReplyReachesOnFailure() {
		Stand.backend();
		// No handler is registered under this name, so the reply is expected to reach onFailure
		// and leave reply null.
		run("NoSuchCall", Request.RequestMethod.POST, new HashMap<String, Object>());
		assertNotNull(failure);
		assertNull(reply);
	}
}
