/*
 * Groups static helpers that an Android client calls for geocoding, server notifications and small
 * device chores. Address-to-coordinate lookup tries the platform Geocoder first and falls back to
 * an HTTP JSON geocoding request, while the reverse lookup goes straight to that web service. Four
 * methods each start an AsyncTask that builds a request URL, reads an XML or JSON reply off the
 * main thread, and return false at once without waiting. Those tasks share the static
 * mRegisterTask field, which each call overwrites and each task clears in onPostExecute. Every
 * network path releases its stream through CloseStream in a finally block, and network and parse
 * failures are logged rather than thrown.
 */
package belsavo.SSCCustomer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class ServerUtilities {

	/**
	 * Holds the task most recently started by register, alarm_receive_update, gpslocation or
	 * gpslocationnaver; each start overwrites it and each task's onPostExecute sets it back to
	 * null on the main thread.
	 */
	static AsyncTask<Void, Void, Void> mRegisterTask;

	static boolean 리턴값 = false;

	/**
	 * Returns up to three matches from the platform Geocoder. If the Geocoder throws IOException
	 * or finds nothing, returns a new list holding at most one Address, with only latitude and
	 * longitude set from the web service's first result, or an empty list if that request fails.
	 * The result is never null, but strAddress must not be null because indexOf is called on it
	 * first.
	 */
	static List<Address> AddressToLatlng(Context context, String strAddress) {
		// 번지 자르기..
		{
			// Keeps only the text before the first "번지", so "Main Rd 12번지 3" becomes "Main Rd 12";
			// an address without that marker passes through unchanged.
			int iStart = strAddress.indexOf("번지");
			if (iStart != -1) {
				strAddress = strAddress.substring(0, iStart);
			}
		}

		Geocoder geocoder = new Geocoder(context);
		List<Address> address = null;
		try {
			// The 3 caps how many candidates the Geocoder may return.
			address = geocoder.getFromLocationName(strAddress, 3);
		} catch (IOException e) {
			e.printStackTrace();

			Log.v("NeoCustomer", "ServerUtilities AddressToLatlng Exception1 : "
					+ e.toString());
		}

		// Covers both a Geocoder that threw, which leaves address null, and one that returned an
		// empty list.
		if (address == null || address.size() <= 0)                        // 검색 결과가 없으면...
		{
			address = new ArrayList<Address>();
			// One Address, built with the device's configured locale, is reused as the only
			// possible fallback result.
			Address ad = new Address(context.getResources().getConfiguration().locale);

			String path = "http://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(strAddress) + "&sensor=true";
			Log.v("NeoCustomer", "AddressToLatlng  path : " + path);
			Double m_lat = 0.0;
			Double m_lng = 0.0;
			InputStream in = null;
			try {
				URL url = new URL(path);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				in = connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.forName("utf-8")));
				StringBuffer buffer = new StringBuffer();
				String line;
				// Lines are joined without separators, which leaves the JSON intact because
				// newlines can only be whitespace between tokens.
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				JSONObject json = new JSONObject(buffer.toString());
				JSONArray jArray = json.getJSONArray("results");
				// The break after the first pass means only results[0] is used; an empty results
				// array adds nothing, so the returned list stays empty.
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject obj = jArray.getJSONObject(i);
					// A result missing geometry.location.lat or lng throws JSONException, which is
					// caught below before the Address is added.
					m_lat = obj.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
					m_lng = obj.getJSONObject("geometry").getJSONObject("location").getDouble("lng");

					ad.setLongitude(m_lng);
					ad.setLatitude(m_lat);
					address.add(ad);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("NeoCustomer", "ServerUtilities AddressToLatlng Exception : " + e.toString());
			} finally {
				// in is still null if the connection failed before a stream was opened;
				// CloseStream ignores null.
				CloseStream(in);
			}
		}

		return address;
	}

	/**
	 * Returns the formatted_address of the first reverse-geocoding result, or "" when there are no
	 * results or the request or parse fails. The coordinates are inserted as given, so "37.5" and
	 * "127.0" give latlng=37.5,127.0.
	 */
	static String LatlngToAddress(String latitude, String longitude) {

		String strAddress = "";

		String path = "http://maps.google.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&sensor=true";
		Log.v("NeoCustomer", "LatlngToAddress  path : " + path);
		InputStream in = null;
		try {
			URL url = new URL(path);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			in = connection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.forName("utf-8")));
			StringBuffer buffer = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			JSONObject json = new JSONObject(buffer.toString());
			JSONArray jArray = json.getJSONArray("results");
			{
				int nResults = jArray.length();
				for (int i = 0; i < nResults; i++) {
					// Only index 0 is ever read, so the loop serves as a guard against an empty
					// array.
					if (i == 0) {
						JSONObject geo = jArray.getJSONObject(i);
						// A formatted_address that is not a JSON string makes the cast throw
						// ClassCastException, and the catch turns that into the empty result.
						strAddress = (String) geo.get("formatted_address");

						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("NeoCustomer", "ServerUtilities LatlngToAddress Exception : " + e.toString());
		} finally {
			CloseStream(in);
		}

		return strAddress;
	}

	/**
	 * Sends the token to the server on a background task and returns false at once, whatever the
	 * outcome. If the server replies with no <string> element, the device is unregistered from GCM;
	 * a request that fails leaves it registered.
	 */
	static boolean register(final Context context, final String instanceIDToken) {

		// Each call builds a new task whose URL and parsed items live in its own fields, so parse
		// state is never shared between calls.
		mRegisterTask = new AsyncTask<Void, Void, Void>() {
			String m_sConnectUrl = "";
			ArrayList<CodeData_Item> miItem = new ArrayList<CodeData_Item>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				InputStream in = null;
				try {
					// Missing PSyscode or PUserID preferences default to "", which still sends a
					// request with empty syscode or userid values.
					SharedPreferences pref = context.getSharedPreferences("SSCCustomer", Context.MODE_PRIVATE);
					String syscode = pref.getString("PSyscode", "");
					String PWebPage = context.getString(R.string.customerpage);
					// The server base comes from the customerpage string resource, and the
					// finished URL looks like
					// base/registrationid_update_FromID_V1?syscode=S&os_division=001&RegistrationID=T&userid=U,
					// where only the token T is URL-encoded and U is the trimmed stored user id.
					m_sConnectUrl = PWebPage + "/registrationid_update_FromID_V1?syscode=" + syscode;

					m_sConnectUrl += "&os_division=001";

					m_sConnectUrl += "&RegistrationID=" + URLEncoder.encode(instanceIDToken);

					String userid = pref.getString("PUserID", "").trim();
					m_sConnectUrl += "&userid=" + userid;

					Log.v("NeoCustomer", "m_sConnectUrl : " + m_sConnectUrl);

					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					in = new URL(m_sConnectUrl).openStream();
					xpp.setInput(in, "utf-8");

					int eventType = xpp.getEventType();
					String tag = "";
					String xmlData = "";
					boolean in_string = false;
					// Pull-parses the reply: a <string> start tag resets xmlData and sets
					// in_string, text seen while in_string holds and tag is still "string" is
					// trimmed and kept, and each </string> appends one CodeData_Item. For example
					// <string>OK</string> yields one item with code "OK", and <string/> yields one
					// with code "".
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								tag = xpp.getName();
								if (tag.equals("string")) {
									in_string = true;
									xmlData = "";
								}
								break;
							case XmlPullParser.TEXT:
								Log.v("NeoCustomer", "tag.toString : " + tag);
								Log.v("NeoCustomer", "xpp.getText : " + xpp.getText().trim());

								if (in_string && tag.compareTo("string") == 0) {
									xmlData = xpp.getText().trim();
									Log.v("NeoCustomer", "string : " + xmlData);
								}
								break;
							case XmlPullParser.END_TAG:
								tag = xpp.getName();
								if (tag.equals("string")) {
									CodeData_Item allData_Item = new CodeData_Item(xmlData, "");
									miItem.add(allData_Item);
									in_string = false;
								} else {
									// Any other end tag replaces tag with a marker value, so later
									// text no longer matches "string".
									tag = "태그종료";
								}
								break;
						}
						eventType = xpp.next();
					}

				} catch (Exception e) {
					Log.v("NeoCustomer", "ServerUtilities GO_RegistrationIDUpdate Exception : " + e.toString());
					// 네트워크 오류는 등록을 지우지 않는다
					return null;
				} finally {
					// Runs before the early return in the catch as well, so the stream is closed
					// on both paths.
					CloseStream(in);
				}

				{
					// An empty list here means the reply held no <string> element.
					if (miItem.size() == 0)
						GCMRegistrar.unregister(context);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the main thread after doInBackground returns, including the early return
				// from the catch, and drops the shared reference.
				mRegisterTask = null;
			}

		};

		// The three nulls fill the Void varargs and are ignored by doInBackground; AsyncTask
		// requires execute to be called from the main thread.
		mRegisterTask.execute(null, null, null);

		return false;
	}

	/**
	 * Reports valu to the server's alarmreceiveupdate endpoint on a background task and returns
	 * false at once; the reply is pull-parsed for <string> elements as in register, and any
	 * failure is only logged.
	 */
	static boolean alarm_receive_update(final Context context, final String valu) {

		mRegisterTask = new AsyncTask<Void, Void, Void>() {
			String m_sConnectUrl = "";
			ArrayList<CodeData_Item> miItem = new ArrayList<CodeData_Item>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				InputStream in = null;
				try {
					SharedPreferences pref = context.getSharedPreferences("SSCCustomer", Context.MODE_PRIVATE);
					String syscode = pref.getString("PSyscode", "41474114");
					// Unlike register, the base address is read from the PWebPage preference; if
					// it is missing, the URL starts with "/alarmreceiveupdate" and has no
					// protocol, so new URL throws and the catch logs it.
					String PWebPage = pref.getString("PWebPage", "");
					String Pusercode = pref.getString("PUserCode", "admin");

					m_sConnectUrl = PWebPage + "/alarmreceiveupdate?syscode=" + syscode;

					// usercode, receive and phonecode are URL-encoded, while syscode is appended
					// as stored.
					m_sConnectUrl += "&usercode=" + URLEncoder.encode(Pusercode);
					m_sConnectUrl += "&receive=" + URLEncoder.encode(valu);

					String Phonenum = pref.getString("PPhonenum", "01000000000").trim();
					m_sConnectUrl += "&phonecode=" + URLEncoder.encode(Phonenum);

					Log.v("NeoCustomer", "m_sConnectUrl : " + m_sConnectUrl);

					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					in = new URL(m_sConnectUrl).openStream();
					xpp.setInput(in, "utf-8");

					int eventType = xpp.getEventType();
					String tag = "";
					String xmlData = "";
					boolean in_string = false;
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								tag = xpp.getName();
								if (tag.equals("string")) {
									in_string = true;
									xmlData = "";
								}
								break;
							case XmlPullParser.TEXT:
								Log.v("NeoCustomer", "tag.toString : " + tag);
								Log.v("NeoCustomer", "xpp.getText : " + xpp.getText().trim());

								if (in_string && tag.compareTo("string") == 0) {
									xmlData = xpp.getText().trim();
									Log.v("NeoCustomer", "string : " + xmlData);
								}
								break;
							case XmlPullParser.END_TAG:
								tag = xpp.getName();
								if (tag.equals("string")) {
									CodeData_Item allData_Item = new CodeData_Item(xmlData, "");
									miItem.add(allData_Item);
									in_string = false;
								} else {
									tag = "태그종료";
								}
								break;
						}
						eventType = xpp.next();
					}

				} catch (Exception e) {
					Log.v("NeoCustomer", "ServerUtilities alarm_receive_update Exception : " + e.toString());
				} finally {
					CloseStream(in);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				mRegisterTask = null;
			}

		};

		mRegisterTask.execute(null, null, null);

		return false;
	}

	/**
	 * Requests geocoding for addr on a background task and returns false at once; the body is
	 * parsed as JSON expecting a top-level "list" array, and any failure is only logged.
	 */
	static boolean gpslocation(final Context context, final String addr) {

		mRegisterTask = new AsyncTask<Void, Void, Void>() {
			String m_sConnectUrl = "";
			ArrayList<CodeData_Item> miItem = new ArrayList<CodeData_Item>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				InputStream in = null;
				try {
					// The one-argument URLEncoder.encode encodes addr with the platform default
					// charset.
					m_sConnectUrl = "http://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(addr);
					m_sConnectUrl += "&sensor=true";
					Log.v("NeoCustomer", "m_sConnectUrl : " + m_sConnectUrl);

					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();

					in = new URL(m_sConnectUrl).openStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.forName("utf-8")));

					// readAll drains the whole stream into one string before JSON parsing starts.
					String resultstr = readAll(reader);

					JSONObject json = new JSONObject(resultstr);
					// A reply without a "list" array makes getJSONArray throw JSONException, which
					// jumps straight to the catch and skips every step after it.
					JSONArray jArray = json.getJSONArray("list");
					int nResults = jArray.length();
					for (int i = 0; i < nResults; i++) {
					}

					xpp.setInput(in, "utf-8");

					int eventType = xpp.getEventType();
					String tag = "";
					String xmlData = "";
					boolean in_string = false;
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								tag = xpp.getName();
								if (tag.equals("string")) {
									in_string = true;
									xmlData = "";
								}
								break;
							case XmlPullParser.TEXT:
								Log.v("NeoCustomer", "tag.toString : " + tag);
								Log.v("NeoCustomer", "xpp.getText : " + xpp.getText().trim());

								if (in_string && tag.compareTo("string") == 0) {
									xmlData = xpp.getText().trim();
									Log.v("NeoCustomer", "string : " + xmlData);
								}
								break;
							case XmlPullParser.END_TAG:
								tag = xpp.getName();
								if (tag.equals("string")) {
									CodeData_Item allData_Item = new CodeData_Item(xmlData, "");
									miItem.add(allData_Item);
									in_string = false;
								} else {
									tag = "태그종료";
								}
								break;
						}
						eventType = xpp.next();
					}

				} catch (Exception e) {
					Log.v("NeoCustomer", "ServerUtilities gpslocation Exception : " + e.toString());
				} finally {
					CloseStream(in);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				mRegisterTask = null;
			}

		};

		mRegisterTask.execute(null, null, null);

		return false;
	}

	/**
	 * Reads one char at a time until read returns -1, so a reader holding "ab" yields "ab" after
	 * three calls and an empty reader yields "". The caller keeps ownership of the reader and its
	 * stream.
	 */
	private static String readAll(Reader rd) throws IOException {
		StringBuilder sb = new StringBuilder();
		int cp;
		while ((cp = rd.read()) != -1) {
			sb.append((char) cp);
		}
		return sb.toString();
	}

	/**
	 * Pairs two strings; the XML loops in this class store each <string> element's text in code
	 * and pass "" for codename.
	 */
	static class CodeData_Item {
		String code;
		String codename;

		CodeData_Item(String code, String codename) {
			this.code = code;
			this.codename = codename;
		}
	}

	/**
	 * Sends addr as the query to a map geocoding endpoint with fixed encoding and coordinate
	 * parameters on a background task, pull-parses the XML reply for <string> elements as register
	 * does, logs any failure and returns false at once.
	 */
	static boolean gpslocationnaver(final Context context, final String addr) {

		mRegisterTask = new AsyncTask<Void, Void, Void>() {
			String m_sConnectUrl = "";
			ArrayList<CodeData_Item> miItem = new ArrayList<CodeData_Item>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				InputStream in = null;
				try {

					m_sConnectUrl = "http://openapi.map.naver.com/api/geocode.php";
					m_sConnectUrl += "?key=" + "YOUR_NAVER_MAP_KEY";
					m_sConnectUrl += "&encoding=utf-8";
					m_sConnectUrl += "&coord=latlng";

					// Only the query value is URL-encoded; the other parameters are fixed ASCII
					// text.
					m_sConnectUrl += "&query=" + URLEncoder.encode(addr);
					Log.v("NeoCustomer", "m_sConnectUrl : " + m_sConnectUrl);

					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();

					in = new URL(m_sConnectUrl).openStream();
					xpp.setInput(in, "utf-8");

					int eventType = xpp.getEventType();
					String tag = "";
					String xmlData = "";
					boolean in_string = false;
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								tag = xpp.getName();
								if (tag.equals("string")) {
									in_string = true;
									xmlData = "";
								}
								break;
							case XmlPullParser.TEXT:
								Log.v("NeoCustomer", "tag.toString : " + tag);
								Log.v("NeoCustomer", "xpp.getText : " + xpp.getText().trim());

								if (in_string && tag.compareTo("string") == 0) {
									xmlData = xpp.getText().trim();
									Log.v("NeoCustomer", "string : " + xmlData);
								}
								break;
							case XmlPullParser.END_TAG:
								tag = xpp.getName();
								if (tag.equals("string")) {
									CodeData_Item allData_Item = new CodeData_Item(xmlData, "");
									miItem.add(allData_Item);
									in_string = false;
								} else {
									tag = "태그종료";
								}
								break;
						}
						eventType = xpp.next();
					}

				} catch (Exception e) {
					Log.v("NeoCustomer", "ServerUtilities gpslocationnaver Exception : " + e.toString());
				} finally {
					CloseStream(in);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				mRegisterTask = null;
			}

		};

		mRegisterTask.execute(null, null, null);

		return false;
	}

	//키보드 숨기기
	public static void hideKeyboard(Context context, EditText edittext) {
		// The window token of edittext tells the input method which window's keyboard to hide;
		// flag 0 asks for no special hide behaviour.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
	}

	/**
	 * Returns true when some launcher activity, matched by ACTION_MAIN with CATEGORY_LAUNCHER,
	 * belongs to exactly packagename, stopping at the first match; returns false when none match
	 * or the query throws.
	 */
	public static boolean runnableAppLink(Context context, String packagename) {
		boolean 리턴값 = false;
		try {
			Intent i = new Intent(Intent.ACTION_MAIN, null);
			i.addCategory(Intent.CATEGORY_LAUNCHER);

			final PackageManager pm = context.getPackageManager();
			for (ResolveInfo ri : pm.queryIntentActivities(i, 0)) {
				// The comparison is exact and case-sensitive, and a null packagename never
				// matches.
				if (ri.activityInfo.packageName.equals(packagename)) {
					리턴값 = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("NeoCustomer", "ServerUtilities runnableAppLink Exception : " + e.toString());
		}
		return 리턴값;
	}

	/**
	 * Deletes the directory tree at path depth first and returns whether the top directory itself
	 * was removed; a directory with remaining entries cannot be deleted, so true means the whole
	 * tree is gone.
	 */
	public static boolean DeleteDir(String path) {
		boolean 리턴값 = false;
		try {
			File dir = new File(path);
			// listFiles returns null when path is not a directory or cannot be listed, so a plain
			// file path throws here, is caught, and gives false without deleting the file.
			for (File file : dir.listFiles()) {
				if (file.isDirectory()) {
					// Results of the recursive calls are ignored; a failure deep in the tree shows
					// up only as the final dir.delete returning false.
					DeleteDir(file.getAbsolutePath());
				} else {
					file.delete();
				}
			}
			리턴값 = dir.delete();
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("NeoCustomer", "ServerUtilities DeleteDir Exception : " + e.toString());
		}
		return 리턴값;
	}

	//응답 스트림 닫기 (null이면 아무것도 하지 않는다)
	public static void CloseStream(Closeable stream) {
		try {
			// An IOException from close is logged rather than thrown, so calling this in a finally
			// block cannot replace the outcome of the try.
			if (stream != null) stream.close();
		} catch (IOException e) {
			Log.v("NeoCustomer", "ServerUtilities CloseStream Exception : " + e.toString());
		}
	}

	//null이면 빈 문자열로 바꾼다
	public static String Null2Zero(String string) {
		String value = string;
		if (string == null)
			value = "";
		return value;
	}
}
