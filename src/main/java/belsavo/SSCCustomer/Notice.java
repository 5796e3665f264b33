/*
 * Shows a list of notices fetched from the customer server, with each notice's title and time as a
 * group row and its content as the child row. On every resume a GO_Notice task opens a progress
 * dialog on the main thread and pulls XML from a URL built from the customerpage string and the
 * saved PSyscode. It collects one Notice_Item per 리턴공지마스터 element. notice_function then binds the
 * items to the NoticeInfo list and closes the dialog. The dialog field is shared by all loads, so
 * a resume during a load replaces the dialog instead of stacking a second one.
 */
package belsavo.SSCCustomer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Notice list: each notice shows its title and time, and its content when opened.
 */
public class Notice extends Activity {

	/**
	 * Holds the progress dialog of the latest load. DialogProgress replaces it and notice_function
	 * dismisses it.
	 */
	ProgressDialog dialog;
	ArrayList<Notice_Item> NoticeItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("NeoCustomer", "Notice onResume()");
		// An AsyncTask runs only once, so each resume builds a new task. The list is reloaded
		// every time the screen comes back.
		new GO_Notice().execute();
	}

	private void DialogProgress() {
		// Without this, a second resume during a load would overwrite the only reference to the
		// first dialog, and nothing could dismiss that dialog.
		if (dialog != null) dialog.dismiss(); //이전 조회의 팝업 닫기
		dialog = ProgressDialog.show(this, "", "잠시만 기다려 주세요 ...", true);
	}

	/**
	 * Runs on the main thread from onPostExecute, after DialogProgress has set dialog. The flag
	 * only matters when the list is empty.
	 */
	public void notice_function(ArrayList<Notice_Item> miItem, boolean 조회완료여부) {
		NoticeItem = miItem;

		ExpandableAdapter adapter = new ExpandableAdapter(this, NoticeItem, R.layout.list_notice_group, R.layout.list_notice_child);
		ExpandableListView list = (ExpandableListView) findViewById(R.id.NoticeInfo);
		list.setAdapter(adapter);
		dialog.dismiss();

		// If diffgram was seen but there were no records, the flag is true and the no-results
		// toast shows. A failed load clears the list and leaves the flag false, so the
		// network-error toast shows. Any non-empty list shows no toast.
		if (NoticeItem.size() == 0) {
			if (조회완료여부) {
				Toast.makeText(this, "검색건이 없습니다.", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "네트워크 오류로 검색되지 않았습니다. 다시 조회해 보세요", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class GO_Notice extends AsyncTask<String, Integer, Long> {
		ArrayList<Notice_Item> miItem;
		/**
		 * Set only by a diffgram start tag and reset on any exception. It marks a complete answer
		 * from the server.
		 */
		boolean 조회완료여부 = false;

		@Override
		protected void onPreExecute() {
			// A fresh list is made on the main thread before the background work starts, so the
			// catch block can always clear it.
			miItem = new ArrayList<Notice_Item>();
			super.onPreExecute();
			DialogProgress();
		}

		@Override
		protected Long doInBackground(String... params) {
			InputStream in = null;
			try {
				SharedPreferences prefs = getSharedPreferences("SSCCustomer", MODE_PRIVATE);
				String m_sConnectUrl = getString(R.string.customerpage) + "/search_notice?syscode=" + prefs.getString("PSyscode", "");

				Log.v("NeoCustomer", "Notice GO_Notice m_sConnectUrl : " + m_sConnectUrl);

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				// With namespace processing on, getName returns the local name without a prefix,
				// which lets the plain "diffgram" comparison match.
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				in = new URL(m_sConnectUrl).openStream();
				xpp.setInput(in, "utf-8");

				String tag = "", 제목 = "", 입력시간 = "", 내용 = "";
				boolean 작동 = false;
				int eventType = xpp.getEventType();
				// tag holds the name of the current element. 작동 is true only inside a 리턴공지마스터
				// element, and each TEXT event there stores its trimmed text into the field that
				// tag names.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_TAG:
							tag = xpp.getName();
							if (tag.compareTo("diffgram") == 0)
								조회완료여부 = true;
							// Resetting the three fields means a record missing a child element
							// gets an empty string, not the previous record's value.
							if (tag.equals("리턴공지마스터")) {
								제목 = "";
								입력시간 = "";
								내용 = "";
								작동 = true;
							}
							break;

						case XmlPullParser.TEXT:
							if (작동) {
								if (tag.compareTo("제목") == 0)
									제목 = xpp.getText().trim();
								else if (tag.compareTo("입력시간") == 0)
									입력시간 = xpp.getText().trim();
								else if (tag.compareTo("내용") == 0)
									내용 = xpp.getText().trim();
							}
							break;

						case XmlPullParser.END_TAG:
							tag = xpp.getName();
							if (tag.equals("리턴공지마스터")) {
								// One item is added per closing record tag, in document order, so
								// the list order matches the server's order.
								miItem.add(new Notice_Item(제목, 입력시간, 내용));
								작동 = false;
							} else {
								// Whitespace TEXT between elements would otherwise be read as part
								// of the last element and overwrite, for example, 제목 with an empty
								// trimmed string.
								tag = "태그종료";
							}
							break;
					}
					eventType = xpp.next();
				}
			} catch (Exception e) {
				Log.d("NeoCustomer", "GO_Notice doInBackground Exception : " + e);
				// Any network or parse failure throws away the items parsed so far, so the screen
				// shows an empty list with the network-error toast.
				조회완료여부 = false;
				miItem.clear();
			} finally {
				ServerUtilities.CloseStream(in);
			}
			// The Long result is not read by onPostExecute.
			return 1L;
		}

		@Override
		protected void onPostExecute(Long result) {
			notice_function(miItem, 조회완료여부);
		}
	}

	/**
	 * Holds one notice's three trimmed strings in the order the constructor takes them. It is an
	 * inner class, so each instance belongs to a Notice.
	 */
	class Notice_Item {
		String mi_제목;
		String mi_입력시간;
		String mi_내용;

		Notice_Item(String 제목, String 입력시간, String 내용) {
			mi_제목 = 제목;
			mi_입력시간 = 입력시간;
			mi_내용 = 내용;
		}
	}
}
