/*
 * Checks an in-app purchase with a remote server on whatever thread runs it and reports the result
 * by posting a callback to the view, so the callback runs on the UI thread. run sends the purchase
 * signature and signed data as a form and reads a JSON reply. It accepts the reply only when the
 * response field equals the MD5 hex of the nonce followed by the product id. When the game
 * configuration turns verification off, success is posted at once; a server error, mismatch or
 * exception ends in the error callback if one was given.
 */
package com.pribeza.beat;

import com.fusepowered.fuseapi.FuseAPI;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class BeatVerificationManager implements Runnable  {
	public static final String iabServer = "http://iab-server.example/BeatVerifyIAB";

	public static enum Action {
		GET_NONCE,
		REMOVE_NONCE
	}
	
	private Action mAction;
	private String mSignedData;
	private String mSignature;
	private long mNonce;
	private String mProductId;
	
	private Runnable mSuccessRunnable = null;
	private Runnable mErrorRunnable= null;
	private BeatView mView = null;	
	
	BeatVerificationManager(String signedData, String signature, long nonce, String productId, BeatView view, Runnable successRunnable, Runnable errorRunnable) {
		mView = view;
		mSuccessRunnable = successRunnable;
		mErrorRunnable = errorRunnable;
		
		mSignedData = signedData;
		mSignature = signature;
		mNonce = nonce;
		mProductId = productId;
	}
	
	/**
	 * A missing value counts as on, so verification is skipped only when VerifyIAB is present and
	 * is anything other than "1".
	 */
	public static boolean getServerVerify() {
		String serverVerify = FuseAPI.getGameConfigurationValue("VerifyIAB");
		return (serverVerify == null) || serverVerify.equals("1");
	}

	/**
	 * A beat.iab.server system property, when set, replaces the built-in address.
	 */
	private String getIABServer() {
		return System.getProperty("beat.iab.server", iabServer);
	}
	
	/**
	 * Hashes the UTF-8 bytes and writes each byte as two lowercase hex digits. For byte 0x0A,
	 * toHexString gives "a", %2s pads it to " a", and the replace turns that into "0a", so the
	 * 16-byte digest always becomes 32 characters.
	 */
	private String calculateSignature(String signature) throws Exception {
		byte[] bytesOfMessage = signature.getBytes("UTF-8");
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] messageMD5bytes = md.digest(bytesOfMessage);

		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < messageMD5bytes.length; i++) {
			hexString.append(String.format("%2s", Integer.toHexString(messageMD5bytes[i] & 0xFF)).replace(' ', '0'));
		}
		
		return hexString.toString();		
	}
	
	public void run() {
		try {			
			if (!getServerVerify()) {
				if (mSuccessRunnable != null) mView.post(mSuccessRunnable);
				return;
			}
			
			System.out.println("IAB verification started (nonce: " + mNonce + ", productId: " + mProductId + ")");

			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 15000; // 15 seconds
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 15000; // 15 seconds
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(getIABServer());

			// Purchase signature and signed data for the server to check
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			nameValuePairs.add(new BasicNameValuePair("signature", mSignature));
			nameValuePairs.add(new BasicNameValuePair("signedData", mSignedData));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			HttpResponse getResponse = httpclient.execute(httppost);
			HttpEntity responseEntity = getResponse.getEntity();

			Reader reader = new InputStreamReader(responseEntity.getContent());
			
			JsonParser jp = new JsonParser();
			JsonObject resp = jp.parse(reader).getAsJsonObject();

			// A reply without an error field must carry response; if response is missing, the call
			// throws and the catch below reports an error.
			if (resp.get("error") == null) {
				String calculatedSignature = resp.get("response").getAsString();
				// Nonce and product id are joined with nothing between them: nonce 42 and product
				// "gem" hash the string "42gem".
				String expectedSignature = calculateSignature(String.valueOf(mNonce) + mProductId);
				if (calculatedSignature.equals(expectedSignature)) {
					if (mSuccessRunnable != null) mView.post(mSuccessRunnable);
					return;
				} else {				
					System.out.println("IAB verification failed from server: " + calculatedSignature + ", expected: " + expectedSignature);
				}
			} else {		
				System.out.println("IAB verification error from server");
			}			
		} catch (Exception e) {
			System.out.println("BeatVerificationManager exception " + e);
			e.printStackTrace();
		}

		// Reached by every path that did not return on success: server error, mismatch or
		// exception.
		if (mErrorRunnable != null) mView.post(mErrorRunnable);			

	}
}
