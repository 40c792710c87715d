/*
 * Tests in-app purchase on the game activity against the Play and Amazon store classes and a local
 * HTTP server that answers purchase verification. startGame starts the server on a free loopback
 * port and points the beat.iab.server property at it. The handler answers with the MD5 of the
 * nonce and product id found in the posted form, altered or replaced by an error body when answer
 * says so. Billing starts 1 s after launch, so startBilling sets the store's products before
 * idling that long. resetStores empties the stores' products, signature, paid flag and owned lists
 * after every test.
 */
package com.pribeza.beat;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.inapp.purchasing.AppStore;
import com.android.vending.billing.PlayStore;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.pribeza.beat.GameScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	BeatActivity activity;
	HttpServer server;
	/** What the purchase server answers: "right", "wrong" or "error". */
	volatile String answer = "right";

	@Before
	public void startGame() throws Exception {
		Device.prepare(true);
		activity = (BeatActivity) Device.launch();
		// Port 0 lets the system pick a free port, which is read back for the property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The form is URL-decoded first; the nonce may be negative, and productId must follow
			// it directly in the JSON for the pattern to match.
			Matcher m = Pattern.compile("\"nonce\":(-?\\d+),\"productId\":\"([^\"]*)\"").matcher(URLDecoder.decode(form, "UTF-8"));
			// For nonce 5 and coins_100 the hash is md5("5coins_100"); "wrong" appends an x so the
			// hash can't match, and a form that doesn't match gets an empty hash.
			String hash = m.find() ? md5(m.group(1) + m.group(2) + (answer.equals("wrong") ? "x" : "")) : "";
			byte[] body = (answer.equals("error") ? "{\"error\":\"bad signature\"}" : "{\"response\":\"" + hash + "\"}").getBytes();
			// Status 200 is sent even with the error body, so failure has to be read from the JSON
			// rather than the status.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("beat.iab.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/verify");
	}

	@After
	public void resetStores() {
		Device.finish();
		server.stop(0);
		System.clearProperty("beat.iab.server");
		PlayStore.setProducts();
		PlayStore.setPaidSignature(null);
		PlayStore.setOwned();
		AppStore.setProducts();
		AppStore.setPaid(false);
		AppStore.setOwned();
	}

	static String md5(String s) {
		try {
			// Signum 1 keeps the digest positive, and %032x pads leading zeros so the hex always
			// has 32 digits.
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Billing is set up 1 s after start, with the products on sale then. */
	void startBilling(boolean paid) {
		// Only a paid store gets the coins_100 product and a signature; an unpaid one starts with
		// no products.
		if (paid) {
			PlayStore.setProducts(new PlayStore.Product("coins_100", "$0.99", "100 coins", "100"));
			PlayStore.setPaidSignature("sig");
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	boolean touchReachesEngine() {
		activity.findViewById(R.id.beat_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// remove both checks for the touch and consumes it, so a later call sees only new touches.
		return BeatJNILib.calls.remove("touch(0, 0, 5, 5, true)");
	}

	int indicator() {
		return activity.findViewById(R.id.beat_activity_progress_bar).getVisibility();
	}

	String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Ends the purchase: the indicator goes, touches come back and the engine refreshes its currencies. */
	void assertPurchaseEnded() {
		assertFalse(activity.isIAPInProgress());
		assertEquals(View.GONE, indicator());
		assertTrue(touchReachesEngine());
		// Consumed the same way, so a second purchase in one test has to send the refresh again.
		assertTrue(BeatJNILib.calls.remove("selectMenuElement(refresh_currencies_button)"));
	}

	@Test
	public void unpaidStoreHasNoProductsAndRefusesABuy() {
		startBilling(false);
		// With nothing on sale, buying still ends in the billing error dialog and no purchase
		// reaches the engine.
		assertEquals(0, activity.getNumIAP());
		activity.buyIAP("coins_100");
		assertEquals(activity.getString(R.string.gp_billing_error), dialogMessage());
		assertPurchaseEnded();
		assertFalse(BeatJNILib.calls.contains("purchaseComplete(coins_100)"));
	}

	@Test
	public void paidPurchaseVerifiedByTheServerReachesTheEngine() throws Exception {
		startBilling(true);
		assertEquals(1, activity.getNumIAP());
		assertEquals("$0.99", activity.getIAPPrice("coins_100"));
		assertEquals("100 coins", activity.getIAPTitle("coins_100"));
		assertEquals("100", activity.getIAPReward("coins_100"));

		activity.buyIAP("coins_100");
		// While verification is in flight the indicator shows and touches are held back; the
		// completion arrives later, so it is polled.
		assertEquals(View.VISIBLE, indicator());
		assertFalse(touchReachesEngine());
		waitFor(() -> BeatJNILib.calls.contains("purchaseComplete(coins_100)"));
		assertPurchaseEnded();
		// A verified purchase shows no dialog at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void wrongOrErrorAnswerFromTheServerShowsTheError() throws Exception {
		startBilling(true);
		// A mismatched hash and an error body both end the purchase with the same billing error.
		answer = "wrong";
		activity.buyIAP("coins_100");
		waitFor(() -> !activity.isIAPInProgress());
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.gp_billing_error), dialogMessage());
		assertPurchaseEnded();

		// Robolectric prepares a managed dialog only when it creates it; Android prepares it on every show.
		activity.removeDialog(BeatActivity.DIALOG_GENERIC);
		answer = "error";
		activity.buyIAP("coins_100");
		// Waits for a new dialog, since the first stays the latest until the second one shows.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		assertEquals(activity.getString(R.string.gp_billing_error), dialogMessage());
		assertPurchaseEnded();
		assertFalse(BeatJNILib.calls.contains("purchaseComplete(coins_100)"));
	}

	@Test
	public void restoreTellsTheEngineOfVerifiedOwnedProducts() throws Exception {
		startBilling(true);
		// With the server answering right, an owned product is restored to the engine in the same
		// way as a new purchase.
		PlayStore.setOwned("coins_100");
		activity.restorePurchases();
		waitFor(() -> BeatJNILib.calls.contains("purchaseComplete(coins_100)"));
	}

	@Test
	public void amazonRefusedPurchaseShowsTheErrorAndAPaidOneReachesTheEngine() {
		// The Amazon manager is driven directly, with the in-flight flag set first. Unpaid, it
		// shows the error and ends the purchase; once paid, the product reaches the engine right
		// away, with no idling.
		AppStore.setProducts(new AppStore.Product("coins_100", "$0.99", "100 coins", "100"));
		BeatPurchaseManager amazon = BeatAmazonIAPManager.getInstance();
		// As buyIAP calls it on a build with amazon=true.
		activity.setProcessingRequestPurchase(true);
		amazon.onClickBuy("coins_100");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.gp_billing_error), dialogMessage());
		assertPurchaseEnded();
		assertFalse(BeatJNILib.calls.contains("purchaseComplete(coins_100)"));

		AppStore.setPaid(true);
		amazon.onClickBuy("coins_100");
		assertTrue(BeatJNILib.calls.contains("purchaseComplete(coins_100)"));
	}
}
