package org.vellania.medicshandbook;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * async-http 1.4.4 hands responses to the main looper through a Handler that holds its response
 * handler only weakly, and the app keeps no other reference to it. Under Robolectric the main looper
 * runs only when a test idles it, so a garbage collection in between drops the callbacks. This
 * shadow keeps the response handler reachable from its Handler, as long as a message is queued.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", isInAndroidSdk = false)
public class ShadowResponderHandler {
	@RealObject
	private Handler realHandler;
	private AsyncHttpResponseHandler responder;

	@Implementation
	protected void __constructor__(AsyncHttpResponseHandler responder) {
		this.responder = responder;
		Shadow.invokeConstructor(realHandler.getClass(), realHandler,
				ClassParameter.from(AsyncHttpResponseHandler.class, responder));
	}
}
