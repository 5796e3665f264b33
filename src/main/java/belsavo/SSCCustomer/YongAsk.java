/*
 * Lets a customer file a service request. On each resume GO_YongData fetches the customer list as
 * XML from the customerpage web service, and YongData_function loads it into a spinner. The
 * selected customer code is stored under PYongNum in the "SSCCustomer" preferences, and a database
 * lookup sets UserName. The save button runs 필수입력사항체크 and a confirmation dialog, then GO_NewInsert
 * sends the request as a GET URL and newinsert_finish_function reports the XML reply. The date
 * button text, PYongNum, SearchYongcode and UserName are the state shared between these steps.
 */
package belsavo.SSCCustomer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class YongAsk extends Activity {

	/**
	 * Request date, starting at the current time; the date picker writes into it and the D요청일자
	 * button text mirrors it in yyyy-MM-dd form.
	 */
	Calendar D요청일자 = Calendar.getInstance();
	/**
	 * Passed to showDialog and matched in onCreateDialog; the other dialog ids (5, 6, 7, 11) are
	 * written as literals.
	 */
	private static final int DATE_DIALOG_요청일자 = 1;
	/**
	 * SearchYongcode is the last customer code picked in the spinner and is used to restore that
	 * pick after a reload; UserName is filled by the spinner's database lookup and sent as
	 * custname.
	 */
	String SearchYongcode = "", UserName = "";
	ArrayList<YongData_Item> YongItem;
	public ArrayList<CodeData_Item> CodeItem;
	ProgressDialog dialog;
	String syscode;
	/**
	 * Runs parallel to the spinner's labels: entry i holds the code for spinner position i.
	 */
	ArrayList<CodeData> yongitems;
	Format formatter;
	boolean 로딩여부;

	// ------------------------------------------------------------ 액티비티
	// 생명주기 메소드 ----------------------------------------------------- 시작
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yongask);

		findViewById(R.id.send_save).setOnClickListener(mClickListener); // 버튼 리스너 선언

		// The insert task later strips the dashes from this format, so the server receives the
		// date as eight digits, yyyyMMdd.
		formatter = new SimpleDateFormat("yyyy-MM-dd"); // 날짜포맷
		((Button) findViewById(R.id.D요청일자)).setText(formatter.format(D요청일자.getTime()));
		findViewById(R.id.D요청일자).setOnClickListener(D요청일자_Listener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("NeoCustomer", "YongAsk onStart()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("NeoCustomer", "YongAsk onResume()");
		// Runs on every resume, so the customer list and spinner are rebuilt each time the
		// activity returns to the front.
		new GO_YongData().execute(); // 서비스 콜
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("NeoCustomer", "YongAsk onPause()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("NeoCustomer", "YongAsk onStop()");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("NeoCustomer", "YongAsk onRestart()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("NeoCustomer", "YongAsk onDestroy()");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) { // 환경 설정이 바뀔때
		super.onConfigurationChanged(newConfig);
	}

	// ------------------------------------------------------------ 액티비티
	// 생명주기 메소드 ----------------------------------------------------- 끝

	// ------------------------------------------------------------ 데이트픽
	// 다이얼로그 - 시작
	View.OnClickListener D요청일자_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			// showDialog calls onCreateDialog only the first time for this id; later calls reuse
			// that same dialog.
			showDialog(DATE_DIALOG_요청일자);
		}
	};

	DatePickerDialog.OnDateSetListener date_요청일자_Listener = new DatePickerDialog.OnDateSetListener() {
		// monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			D요청일자.set(Calendar.YEAR, year);
			D요청일자.set(Calendar.MONTH, monthOfYear);
			D요청일자.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			((Button) findViewById(R.id.D요청일자)).setText(formatter.format(D요청일자.getTime()));
		}
	};

	// ------------------------------------------------------------ 데이트픽
	// 다이얼로그 ---- 끝

	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// When the check fails it has already shown the matching alert, so only a log line is
			// needed here.
			if (필수입력사항체크() == true) {
				DialogSimple();// 알림창 띄우고 확인버튼 누르면 요청 저장
			} else {
				Log.v("NeoCustomer", "필수입력사항 false ");
			}
		}

		private void DialogSimple() {
			AlertDialog.Builder builder = new AlertDialog.Builder(YongAsk.this);
			// Not cancelable, so the user must answer; only Yes starts the insert task.
			builder.setMessage("저장하시겠습니까?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					new GO_NewInsert().execute();
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			AlertDialog alert = builder.create();
			alert.setTitle("알림");
			alert.setIcon(R.drawable.logo);
			alert.show();

		}
	};

	// ------------------------------------------------------------ 각종
	// 다이얼로그 & 버튼별 액션 ------------- 시작
	@Override
	protected Dialog onCreateDialog(int id) { // 다이얼로그 모음
		switch (id) {

		case DATE_DIALOG_요청일자: // 데이트 다이얼로그
			return new DatePickerDialog(this, date_요청일자_Listener, D요청일자.get(Calendar.YEAR), D요청일자.get(Calendar.MONTH), D요청일자.get(Calendar.DAY_OF_MONTH));

		// Shown after a successful save; closing it clears title and content but keeps the date
		// and the chosen customer.
		case 11: // 문제 없이 정상적으로 완료됨
			AlertDialog finish = new AlertDialog.Builder(this).setTitle("알림").setMessage("저장 되었습니다.")
					.setIcon(R.drawable.logo).setPositiveButton("닫 기", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							입력사항초기화(); // 닫기 클릭시 액션
						}
					}).create();
			return finish;

		// Shown when no customer code is stored under PYongNum.
		case 5: // 고객 선택을 하시오
			AlertDialog shop = new AlertDialog.Builder(this).setTitle("알림").setMessage("먼저 고객을 선택하세요. ")
					.setIcon(R.drawable.icon).setPositiveButton("확인", null).create();
			return shop;

		case 6: // 제목을 입력하시오
			AlertDialog subject = new AlertDialog.Builder(this).setTitle("알림").setMessage("제목을 입력하세요. ")
					.setIcon(R.drawable.logo).setPositiveButton("확인", null).create();
			return subject;

		case 7: // 내용을 입력하시오
			AlertDialog content = new AlertDialog.Builder(this).setTitle("알림").setMessage("내용을 입력하세요. ")
					.setIcon(R.drawable.logo).setPositiveButton("확인", null).create();
			return content;

		}
		return null;
	}

	// ------------------------------------------------------------ 각종
	// 다이얼로그 & 버튼별 액션 ------------- 끝

	private boolean 필수입력사항체크() { // 확인버튼 눌렀을때 필수값이 있는지 체크함

		// Same preference file that YongData_function and the spinner listener write PYongNum
		// into.
		SharedPreferences share = getSharedPreferences("SSCCustomer", MODE_PRIVATE);
		boolean 리턴여부 = true;

		String s요청제목 = (((EditText) findViewById(R.id.E요청제목)).getText()).toString().trim();
		String s요청내용 = (((EditText) findViewById(R.id.E요청내용)).getText()).toString().trim();

		// The checks run in order: customer, title, content. Only the first missing item gets a
		// dialog; for example, an empty title and empty content show only dialog 6.
		if (((share.getString("PYongNum", "")).trim()).equals("")) {
			리턴여부 = false;
			showDialog(5); // 고객을 선택하세요
		} else if (s요청제목.equals("")) {
			리턴여부 = false;
			showDialog(6); // 제목을 입력하세요
		} else if (s요청내용.equals("")) {
			리턴여부 = false;
			showDialog(7); // 내용을 입력하세요
		}

		return 리턴여부;
	}

	private void 입력사항초기화() {

		((EditText) findViewById(R.id.E요청제목)).setText("");
		((EditText) findViewById(R.id.E요청내용)).setText("");

	}

	/**
	 * Holds one customer record, a number and a name, parsed from a 리턴고객마스터 element.
	 */
	class YongData_Item {

		String yongnum, yongname;

		YongData_Item(String num, String name) {
			this.yongnum = num;
			this.yongname = name;
		}
	}

	private class GO_YongData extends AsyncTask<String, Integer, Long> {

		/**
		 * Becomes true once a diffgram start tag is seen, which lets the result handler tell an
		 * empty answer from a failed request.
		 */
		boolean 조회완료여부 = false;
		ArrayList<YongData_Item> miItem;

		@Override // 오버라이드
		protected void onPreExecute() {
			// A fresh list each run, so repeated executions never append to old results.
			miItem = new ArrayList<YongData_Item>();
			super.onPreExecute();
		}

		@Override // 오버라이드
		protected Long doInBackground(String... params) {

			InputStream in = null;
			try {
				SharedPreferences share = getSharedPreferences("SSCCustomer", MODE_PRIVATE);
				String m_Syscode = share.getString("PSyscode", "");
				String m_sConnectUrl = getString(R.string.customerpage) + "/yongcustsearch?";

				m_sConnectUrl = m_sConnectUrl + "syscode=" + m_Syscode;
				// PYongNumAll and PPhonenum are trimmed and URL-encoded before being appended.
				m_sConnectUrl = m_sConnectUrl + "&yongnum=" + URLEncoder.encode((share.getString("PYongNumAll", "")).trim());
				m_sConnectUrl = m_sConnectUrl + "&phonecode=" + URLEncoder.encode((share.getString("PPhonenum", "")).trim());

				Log.v("NeoCustomer", "CustYong GO_YongData m_sConnectUrl : " + m_sConnectUrl);

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				in = new URL(m_sConnectUrl).openStream();
				xpp.setInput(in, "utf-8");
				int eventType = xpp.getEventType();

				// tag holds the current element name; codenum and codename collect one record's
				// fields between its start and end tags.
				String tag = "", codenum = "", codename = "";
				boolean 리스트 = false;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_TAG:
							tag = xpp.getName();

							if (tag.compareTo("diffgram") == 0)
								조회완료여부 = true;

							// A new record start resets the fields, so a record missing a field
							// gets "" for it instead of the previous record's value.
							if (tag.equals("리턴고객마스터")) {
								codenum = "";
								codename = "";
								리스트 = true;
							}
							break;

						case XmlPullParser.TEXT:
							// Text is kept only inside a record and only under 고객번호 or 상호명.
							if (리스트 == true) {
								if (tag.compareTo("고객번호") == 0) {
									codenum = xpp.getText().trim();
								} else if (tag.compareTo("상호명") == 0) {
									codename = xpp.getText().trim();
								}
							}
							break;

						case XmlPullParser.END_TAG:
							tag = xpp.getName();
							// A closing record appends it. Any other end tag replaces tag with a
							// placeholder, so whitespace text after a field cannot overwrite that
							// field.
							if (tag.equals("리턴고객마스터")) {
								YongData_Item item = new YongData_Item(codenum, codename);
								miItem.add(item);
								리스트 = false;
								codenum = "";
								codename = "";
							} else {
								tag = "태그종료";
							}
							break;
					}
					eventType = xpp.next();
				}

			} catch (Exception e) {
				// Any failure empties the list and clears the flag, so the UI reports a network
				// error instead of showing a partial list.
				Log.v("NeoCustomer", "GO_CodeSet Exception : " + e.toString());
				조회완료여부 = false;
				miItem.clear();
			} finally {
				ServerUtilities.CloseStream(in);
			}

			// The return value is ignored; results reach the UI through miItem and 조회완료여부.
			return 1L;
		}

		@Override // 오버라이드
		protected void onProgressUpdate(Integer... values) {
		}

		@Override // 오버라이드
		protected void onCancelled() {
		}

		@Override // 오버라이드
		protected void onPostExecute(Long result) {
			// Runs on the UI thread, so YongData_function may touch views.
			YongData_function(miItem, 조회완료여부);
		}

	}

	// 조회된 고객 목록을 스피너에 붙이는 함수
	public void YongData_function(ArrayList<YongData_Item> miItem, boolean 조회완료여부) {
		try {
			// An empty list only adds a toast; the code below still runs and installs an empty
			// adapter.
			if (miItem.size() == 0) { // 조회된 건수없을때 처리 _ no list
				if (조회완료여부 == true) {
					Toast.makeText(YongAsk.this, "검색건이 없습니다.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(YongAsk.this, "네트워크 오류로 검색되지 않았습니다. 다시 조회해 보세요", Toast.LENGTH_SHORT).show();
				}
			}

			this.YongItem = miItem;
			int nCount = miItem.size();
			yongitems = new ArrayList<CodeData>();
			ArrayList<String> items = new ArrayList<String>();

			for (int i = 0; i < nCount; i++) {
				CodeData codedata = new CodeData(i, miItem.get(i).yongnum, miItem.get(i).yongname);
				yongitems.add(codedata);
				items.add(miItem.get(i).yongname);
			}

			Spinner spinner = (Spinner) findViewById(R.id.yongcust_spinn); // 스피너 인식
			spinner.setPrompt("검색할 옵션을 선택하세요."); // 스피너 제목

			SpinnerAdapter adapter = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, items);

			spinner.setAdapter(adapter); // 스피너에 어댑터 적용

			// ReturnCodeInt returns the index of SearchYongcode, or 0 when absent. On first load
			// SearchYongcode is "", so the first customer is chosen.
			int nPosition = ReturnCodeInt(SearchYongcode, yongitems); // 스피너 디폴트 선택코드 출력하기

			spinner.setSelection(nPosition); // 디폴트 선택코드 스피너 셋팅

			SharedPreferences share = getSharedPreferences("SSCCustomer", MODE_PRIVATE);
			SharedPreferences.Editor edit = share.edit();
			// Storing the default customer here lets a request pass the required-field check
			// without the user touching the spinner. An empty list clears it, so the check asks for
			// a customer instead of passing with one stored earlier.
			edit.putString("PYongNum", yongitems.size() == 0 ? "" : (yongitems.get(nPosition)).getCode());
			edit.commit();

			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {
						Log.v("NeoCustomer", "SearchYongcode : " + SearchYongcode);

						// Remembered so the next onResume reload restores this selection.
						SearchYongcode = (yongitems.get(position)).getCode();

						SharedPreferences share = getSharedPreferences("SSCCustomer", MODE_PRIVATE);
						SharedPreferences.Editor edit = share.edit();
						edit.putString("PYongNum", (yongitems.get(position)).getCode());
						edit.commit();

						// UserName comes from DBAdapter.getFieldDataY for the selected code. If
						// the lookup throws, UserName keeps its earlier value, and the database is
						// closed in every case.
						DBAdapter mDb = new DBAdapter(getApplicationContext());
						try {
							mDb.open();
							UserName = mDb.getFieldDataY(SearchYongcode, "username");
						} catch (Exception e) {
							Log.d("NeoCustomer", "onItemSelected db Exception : " + e);
						} finally {
							mDb.close();
						}

						Log.v("NeoCustomer", "선택차량 코드2 : " + (yongitems.get(position)).getCode());
						Log.v("NeoCustomer", "선택차량 코드명2 : " + (yongitems.get(position)).getCodeName());
						Log.v("NeoCustomer", "로딩여부 : " + 로딩여부);
						로딩여부 = true;
					} catch (Exception e) {
						Log.d("NeoCustomer", "onItemSelected Exception : " + e);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

		} catch (Exception e) {
			Log.v("NeoCustomer", "ListAddManage Exception : " + e.toString());
		}
	}

	/**
	 * Linear scan that returns the first position whose code equals the argument, or 0 when
	 * nothing matches or the list is empty.
	 */
	private int ReturnCodeInt(String code, ArrayList<CodeData> items) {
		int nPosition = 0;
		int tSize = items.size();
		for (int i = 0; i < tSize; i++) {
			if (code.equals(items.get(i).code)) {
				nPosition = i;
				break;
			}
		}
		Log.v("NeoCustomer", "ReturnCodeInt : " + nPosition);
		return nPosition;
	}

	/**
	 * Holds one string element from the insert reply; the name part is always "".
	 */
	class CodeData_Item {

		String code, codename;

		CodeData_Item(String code, String codename) {
			this.code = code;
			this.codename = codename;
		}
	}

	private class GO_NewInsert extends AsyncTask<String, Integer, Long> {

		boolean 조회완료여부 = false;
		ArrayList<CodeData_Item> miItem;

		@Override // 오버라이드
		protected void onPreExecute() {
			// A fresh list per save, so each result count reflects only the latest reply.
			miItem = new ArrayList<CodeData_Item>();
			super.onPreExecute();
		}

		@Override // 오버라이드
		protected Long doInBackground(String... params) {

			InputStream in = null;
			try {
				SharedPreferences share = getSharedPreferences("SSCCustomer", MODE_PRIVATE);
				String m_Syscode = share.getString("PSyscode", "");
				Button B요청일자 = (Button) findViewById(R.id.D요청일자);

				// Takes the date from the button text rather than the calendar. The dashes are
				// removed, so "yyyy-MM-dd" becomes eight digits.
				String requestday = ((String) B요청일자.getText()).replaceAll("-", "");
				String requestsubject = ((EditText) findViewById(R.id.E요청제목)).getText().toString().trim();
				String requestcontent = ((EditText) findViewById(R.id.E요청내용)).getText().toString().trim();

				String m_sConnectUrl = getString(R.string.customerpage) + "/customer_asnewinput?";

				m_sConnectUrl = m_sConnectUrl + "syscode=" + m_Syscode;
				// custname is "" until a spinner selection's lookup has set UserName.
				m_sConnectUrl = m_sConnectUrl + "&custname=" + URLEncoder.encode(UserName);
				m_sConnectUrl = m_sConnectUrl + "&custtel=" + URLEncoder.encode((share.getString("PPhonenum", "")).trim());
				m_sConnectUrl = m_sConnectUrl + "&requestday=" + requestday;
				m_sConnectUrl = m_sConnectUrl + "&custnum=" + URLEncoder.encode((share.getString("PYongNum", "")).trim());
				// The subject is prefixed with "[고객요청] " before encoding.
				m_sConnectUrl = m_sConnectUrl + "&requestsubject=" + URLEncoder.encode("[고객요청] " + requestsubject);
				m_sConnectUrl = m_sConnectUrl + "&requestcontent=" + URLEncoder.encode(requestcontent);
				// The receiver, disposal and work-division parameters are sent as fixed values for
				// every new request.
				m_sConnectUrl = m_sConnectUrl + "&receiptor=";
				m_sConnectUrl = m_sConnectUrl + "&disposeyn=0";
				m_sConnectUrl = m_sConnectUrl + "&disposeday=";
				m_sConnectUrl = m_sConnectUrl + "&disposecontent=";
				m_sConnectUrl = m_sConnectUrl + "&disposer=";
				m_sConnectUrl = m_sConnectUrl + "&workdiv=001";
				m_sConnectUrl = m_sConnectUrl + "&phonecode=" + URLEncoder.encode((share.getString("PPhonenum", "")).trim());

				Log.v("NeoCustomer", "m_sConnectUrl : " + m_sConnectUrl);

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				in = new URL(m_sConnectUrl).openStream();
				xpp.setInput(in, "utf-8");

				int eventType = xpp.getEventType();

				String tag = "", codenum = "";

				boolean 리스트 = false;

				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_TAG:
							tag = xpp.getName();

							if (tag.compareTo("diffgram") == 0)
								조회완료여부 = true;

							// Every string element in the reply counts as one result item; its
							// text is logged but not checked.
							if (tag.equals("string")) {
								codenum = "";
								리스트 = true;
							}
							break;

						case XmlPullParser.TEXT:
							Log.v("NeoCustomer", "tag.toString : " + tag);
							Log.v("NeoCustomer", "xpp.getText : " + xpp.getText().trim());
							if (리스트 == true && tag.compareTo("string") == 0) {
								codenum = xpp.getText().trim();
								Log.v("NeoCustomer", "string : " + codenum);
							}
							break;

						case XmlPullParser.END_TAG:
							tag = xpp.getName();
							if (tag.equals("string")) {
								CodeData_Item item = new CodeData_Item(codenum, "");
								miItem.add(item);
								리스트 = false;
								codenum = "";

							} else {
								tag = "태그종료";
							}
							break;
					}
					eventType = xpp.next();
				}

			} catch (Exception e) {
				// Unlike the fetch task, a failure here keeps whatever items and flag were parsed
				// before the error.
				Log.v("NeoCustomer", "GO_Dispose Exception : " + e.toString());
			} finally {
				ServerUtilities.CloseStream(in);
			}

			return 1L;
		}

		@Override // 오버라이드
		protected void onProgressUpdate(Integer... values) {
		}

		@Override // 오버라이드
		protected void onCancelled() {
		}

		@Override // 오버라이드
		protected void onPostExecute(Long result) {
			newinsert_finish_function(miItem, 조회완료여부);
		}

	}

	/**
	 * A save counts as done when the reply held at least one string element. With none, the
	 * diffgram flag decides between a "nothing saved" toast and a network-error toast.
	 */
	public void newinsert_finish_function(ArrayList<CodeData_Item> miItem, boolean 조회완료여부) {
		try {
			this.CodeItem = miItem;

			if (miItem.size() == 0) { // 조회된 건수없을때 처리 _ no list
				if (조회완료여부 == true) {
					Toast.makeText(YongAsk.this, "저장건이 없습니다.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(YongAsk.this, "네트워크 오류로 저장되지 않았습니다.", Toast.LENGTH_SHORT).show();
				}

			} else {

				EditText eTxt = (EditText) findViewById(R.id.E요청내용); // 키보드 없애기
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Hides the soft keyboard before the completion dialog appears, using the content
				// field's window token.
				imm.hideSoftInputFromWindow(eTxt.getWindowToken(), 0);

				showDialog(11);
			}
		} catch (Exception e) {

			Log.v("NeoCustomer", "dispose_finish_function Exception : " + e.toString());
		}

	}

}
