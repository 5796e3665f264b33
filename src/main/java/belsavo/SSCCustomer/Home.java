/*
 * Loads the signed-in customer's monitored sites from a server as XML on a background task, then
 * shows them in a list and mirrors them into a local database, shared preferences and the global
 * holder. onCreate connects the four image buttons and the refresh icon, then stores the system
 * code that the request needs. It empties the local table, registers for push messages and starts
 * GO_Customer_List. The task's onPostExecute passes the parsed rows and a completion flag to
 * Customer_List_function. On an empty result it reports the cause and blanks the stored site
 * numbers; otherwise it rebuilds every store and makes the first row the current site.
 */
package belsavo.SSCCustomer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Home extends Activity {

	/**
	 * Set by DialogProgress to the indeterminate spinner it shows.
	 */
	ProgressDialog dialog;
	/**
	 * Set true in onDestroy; StateUpdateThread keeps looping until it reads true.
	 */
	private boolean mQuit;
	String p_phonenum = "";
	
	/**
	 * When StateUpdateThread finds this true, it sleeps five seconds, clears it and posts message
	 * 0 to its handler.
	 */
	private boolean StateReceive = false;

	private final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;

	/**
	 * Each of the four screen listeners starts its target with an explicit intent and leaves Home
	 * running underneath, so back returns here.
	 */
	View.OnClickListener mClickListener_MonInfo = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getApplication(), MonSI.class);
			startActivity(intent);
		}
	};

	View.OnClickListener mClickListener_Sinho = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getApplication(), MonSinho.class);
			startActivity(intent);
		}
	};

	View.OnClickListener mClickListener_Remote = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getApplication(), MonRemote.class);
			startActivity(intent);
		}
	};

	View.OnClickListener mClickListener_Config = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			Intent intent = new Intent(getApplication(), Config.class);
			startActivity(intent);
		}
	};

	/**
	 * One parsed record; the five strings are stored as given, with no trimming or null checks.
	 */
	class Data_Item {
		String mi_관제관리번호;
		String mi_관제상호;
		String mi_경계상태;
		String mi_관제실전화번호;
		String mi_사용회선종류;

		Data_Item(String ac_관제관리번호, String ac_관제상호, String ac_경계상태,
				String ac_관제실전화번호, String ac_사용회선종류) {
			mi_관제관리번호 = ac_관제관리번호;
			mi_관제상호 = ac_관제상호;
			mi_경계상태 = ac_경계상태;
			mi_관제실전화번호 = ac_관제실전화번호;
			mi_사용회선종류 = ac_사용회선종류;
		}
	}

	class CodeData_Item {
		String code;
		String codename;

		CodeData_Item(String code, String codename) {
			this.code = code;
			this.codename = codename;
		}
	}

	/**
	 * Replaced by Customer_List_function with the rows of the latest task; UserItem is rebuilt in
	 * step with the database rows on each successful load.
	 */
	ArrayList<Data_Item> DataItem;
	ArrayList<UserData> UserItem;
	public ArrayList<CodeData_Item> CodeItem;

	String UserID = "";
	String SearchMoncode = "";

	String RemoteAlertYN = "";
	String RemoteReleaseYN = "";
	String RemoteTermsAgreeYN = "";
	String RequestReason = "";

	/**
	 * Matched in onActivityResult; a result carrying any other request code is ignored.
	 */
	private static final int REQUEST_CODE = 1001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home);

		Intent intent = getIntent();
		// The list request does not use this field; GO_Customer_List reads the id from the PUserID
		// preference instead.
		UserID = ServerUtilities.Null2Zero(intent.getStringExtra("userid"));

		// Registering here lets the back-key confirmation close this screen together with the
		// other tracked activities through allEndActivity.
		ProcessManager.getInstance().addActivity(this);
		
		try {
			ImageView image_refresh = (ImageView) findViewById(R.id.image_refresh);
			image_refresh.setOnClickListener(mClickListener_Refresh);

			ImageView image1 = (ImageView) findViewById(R.id.image1);
			image1.setOnClickListener(mClickListener_MonInfo);

			ImageView image2 = (ImageView) findViewById(R.id.image2);
			image2.setOnClickListener(mClickListener_Sinho);

			ImageView image3 = (ImageView) findViewById(R.id.image3);
			image3.setOnClickListener(mClickListener_Remote);

			ImageView image4 = (ImageView) findViewById(R.id.image4);
			image4.setOnClickListener(mClickListener_Config);

			// PSyscode must be written before the task starts, because doInBackground builds its
			// query from this preference; commit writes synchronously, so the value is in place
			// when the task reads it.
			SharedPreferences pref = getSharedPreferences("SSCCustomer",
					MODE_PRIVATE);
			SharedPreferences.Editor editor_1 = pref.edit();
			editor_1.putString("PSyscode", getString(R.string.syscode));
			editor_1.commit();

			// The table stays empty from here until a successful load refills it in
			// Customer_List_function.
			DBAdapter db = new DBAdapter(getApplicationContext());
			db.open();
			db.deleteEntryAll();
			db.close();

			// The stored number reaches the global holder only when it is non-blank; writing it
			// back keeps the trimmed form.
			p_phonenum = pref.getString("PPhonenum", "").trim();
			if (p_phonenum == null || p_phonenum.equals("")) {
			} else {
				global.SetPhonenum(p_phonenum);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("PPhonenum", p_phonenum);
				editor.commit();
			}

			// Push setup has its own try so that any exception here is only logged and the list
			// load below still runs.
			try {
				FirebaseMessaging.getInstance().subscribeToTopic("news");
				String regId = FirebaseInstanceId.getInstance().getToken();
				Log.v("NeoCustomer", "regId : " + regId);
				if (regId.equals("")) {
					Log.v("NeoCustomer", "regId is blank");
				} else {
					ServerUtilities.register(this, regId);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("NeoCustomer", "Exception :" + e.toString());
			}

			// The request runs off the main thread; results reach the views only through
			// onPostExecute.
			new GO_Customer_List().execute();

			} catch (Exception e) {
			Log.d("NeoCustomer", "Home onCreate Exception : " + e);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("NeoCustomer", "Home onStart()");

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("NeoCustomer", "Home onResume()");

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("NeoCustomer", "Home onPause()");
	
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("NeoCustomer", "Home onStop()");

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("NeoCustomer", "Home onRestart()");
	}

	/**
	 * Signals StateUpdateThread to leave its loop on its next pass.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("NeoCustomer", "Home onDestroy()");
		mQuit = true;
	}

	/**
	 * The confirmation cannot be dismissed by touching outside it. Confirm ends all tracked
	 * activities and then finishes Home; cancel only closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		Log.e("NeoCustomer", "Home onBackPressed()");

		
		AlertDialog.Builder alertbox = new AlertDialog.Builder(Home.this);
		alertbox.setMessage("프로그램을 종료하시겠습니까 ?")
				.setCancelable(false)
				.setPositiveButton("확인",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
								ProcessManager.getInstance().allEndActivity();
								Home.this.finish();

							}
						}
				)
				.setNegativeButton("취소",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}
				);
		AlertDialog alert = alertbox.create();

		alert.show();
		
	}

	/**
	 * Each click creates a new task, because an AsyncTask instance can be executed only once.
	 */
	View.OnClickListener mClickListener_Refresh = new View.OnClickListener() {
		public void onClick(View v) {
			new GO_Customer_List().execute();
		}
	};

	View.OnClickListener Remote_Listener = new View.OnClickListener() {
		public void onClick(View view) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(Home.this);
			alertbox.setMessage("원격지원을 요청 하시겠습니까 ?")
					.setCancelable(false)
					.setPositiveButton("확인",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							}
					)
					.setNegativeButton("취소",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}
					);
			AlertDialog alert = alertbox.create();
			alert.show();
		}
	};

	/**
	 * ACTION_DIAL only fills in the dialer with PCenterCallNumber; the user still presses call. An
	 * empty preference opens the dialer with no number.
	 */
	View.OnClickListener Call_Listener = new View.OnClickListener() {
		public void onClick(View view) {
			SharedPreferences pref = getSharedPreferences("SSCCustomer",
					MODE_PRIVATE);
			String calln = pref.getString("PCenterCallNumber", "");

			Toast.makeText(Home.this, "전화걸기로 연결합니다", Toast.LENGTH_SHORT)
					.show();
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + calln));
			startActivity(intent);
		}
	};

	/**
	 * Reloads the list only when all three hold: result OK, request code REQUEST_CODE and a true
	 * "result" extra.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE) {
				Bundle bundle = data.getExtras();
				boolean flag = bundle.getBoolean("result", false);
				if (flag == true) {
					new GO_Customer_List().execute();
				}
			}
		}

	}


	/**
	 * Managed dialogs: id 2 is shown by Customer_List_function after a completed search with no
	 * rows; any id other than 1 or 2 yields null. The framework creates each id once and reuses it
	 * on later showDialog calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(Home.this)
					.setMessage("원격지원을 요청하였습니다. ")
					.setPositiveButton("확인", null).create();
			return dialog;
		case 2:
			dialog = new AlertDialog.Builder(Home.this)
					.setMessage("접속한 휴대전화번호로 등록된 \r\n고객이 없습니다.")
					.setPositiveButton("닫 기",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			return dialog;
		}
		return null;
	}

	/**
	 * Titled alert with the app logo; its single button just dismisses it.
	 */
	private void DialogMessage(String message) {
		/** 얼럿 다이얼로그 정의하기 **/
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(message);
		alert.setPositiveButton("ok", null);
		alert.setTitle("알림");
		alert.setIcon(R.drawable.logo);

		alert.show();
	}

	private void DialogProgress() {
		dialog = ProgressDialog.show(this, "", "잠시만 기다려 주세요 ...", true); // 가운데
																			// 위치하는
																			// progress
	}

	/**
	 * Its DataItem is separate from Home's field until onPostExecute passes it to
	 * Customer_List_function, which assigns it there.
	 */
	private class GO_Customer_List extends
			AsyncTask<String, Integer, Long> {

		ArrayList<Data_Item> DataItem;
		/**
		 * Becomes true once a diffgram start tag is seen, which tells "server answered with no
		 * rows" apart from "request failed".
		 */
		boolean 조회완료여부 = false;

		protected void onPreExecute() {
			// A fresh list per run, created on the UI thread before doInBackground starts.
			DataItem = new ArrayList<Data_Item>();

			super.onPreExecute();
		}

		protected Long doInBackground(String... urls) {
			String m_sConnectUrl;
			String lsName = "";
			String lsContents = "";

			String 관제관리번호_data = "";
			String 관제상호_data = "";
			String 경계상태_data = "";
			String 관제실전화번호_data = "";
			String 사용회선종류_data = "";
			boolean 관제관리번호_Flag = false;
			boolean 관제상호_Flag = false;
			boolean 경계상태_Flag = false;
			boolean 관제실전화번호_Flag = false;
			boolean 사용회선종류_Flag = false;
			InputStream in = null;

			try {
				SharedPreferences pref = getSharedPreferences("SSCCustomer",
						Activity.MODE_PRIVATE);
				String 시스템구분 = pref.getString("PSyscode", "");

				// Query built from the customerpage resource, PSyscode and trimmed PUserID; for
				// example, syscode A and id u1 give .../search_customer_list?syscode=A&id=u1.
				m_sConnectUrl = getString(R.string.customerpage)
						+ "/search_customer_list?syscode=" + 시스템구분; // 고객앱 관제서버
				m_sConnectUrl = m_sConnectUrl
						+ "&id="
						+ pref.getString("PUserID", "").trim();

				Log.v("NeoCustomer", "Home GO_Customer_List m_sConnectUrl : "
						+ m_sConnectUrl);

				XmlPullParserFactory xmlFac = XmlPullParserFactory
						.newInstance();
				// With namespace awareness, getName returns the local name without its prefix, so
				// a prefixed diffgram element still matches "diffgram".
				xmlFac.setNamespaceAware(true);
				XmlPullParser xmlPullParser = xmlFac.newPullParser();
				URL url = new URL(m_sConnectUrl);

				in = url.openStream();
				// Decoded as UTF-8 so the Korean tag names compare equal to the literals below.
				xmlPullParser.setInput(in, "utf-8");
				int eventType = xmlPullParser.getEventType();
				// lsName holds the latest start-tag name; while inside a 리턴관제마스터 record, TEXT
				// events are stored into the buffer whose name matches lsName.
				while (eventType != XmlPullParser.END_DOCUMENT) {

					if (eventType == XmlPullParser.START_DOCUMENT) {

					} else if (eventType == XmlPullParser.START_TAG) {
						lsName = xmlPullParser.getName();
						if (lsName.compareTo("diffgram") == 0) {
							조회완료여부 = true;
						}
						// Resetting the buffers at each record start means a field absent from a
						// record stays "" instead of keeping the previous record's value.
						if (lsName.equals("리턴관제마스터")) {
							관제관리번호_data = "";
							관제상호_data = "";
							경계상태_data = "";
							관제실전화번호_data = "";
							사용회선종류_data = "";

							관제관리번호_Flag = true;
							관제상호_Flag = true;
							경계상태_Flag = true;
							관제실전화번호_Flag = true;
							사용회선종류_Flag = true;
						}

					} else if (eventType == XmlPullParser.TEXT) {

						// The flags are set only between a record's start and end tags, so text
						// outside records is ignored.
						if (관제관리번호_Flag == true) {
							if (lsName.compareTo("관제관리번호") == 0) {
								관제관리번호_data = xmlPullParser.getText();
							}
						}
						if (관제상호_Flag == true) {
							if (lsName.compareTo("관제상호") == 0) {
								관제상호_data = xmlPullParser.getText();
							}
						}
						if (경계상태_Flag == true) {
							if (lsName.compareTo("경계상태") == 0) {
								경계상태_data = xmlPullParser.getText();
							}
						}
						if (관제실전화번호_Flag == true) {
							if (lsName.compareTo("관제실전화번호") == 0) {
								관제실전화번호_data = xmlPullParser.getText();
							}
						}
						if (사용회선종류_Flag == true) {
							if (lsName.compareTo("사용회선종류") == 0) {
								사용회선종류_data = xmlPullParser.getText();
							}
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						lsName = xmlPullParser.getName();

						// The record's end tag stores a snapshot of the five buffers and clears
						// the flags until the next record starts.
						if (lsName.equals("리턴관제마스터")) {
							Data_Item di = new Data_Item(관제관리번호_data,
									관제상호_data, 경계상태_data, 관제실전화번호_data,
									사용회선종류_data);
							DataItem.add(di);
							관제관리번호_Flag = false;
							관제상호_Flag = false;
							경계상태_Flag = false;
							관제실전화번호_Flag = false;
							사용회선종류_Flag = false;

						} else {
							// Renaming lsName after any other end tag stops the whitespace between
							// children from being stored; after the 관제상호 end tag, the following
							// newline would otherwise overwrite 관제상호_data.
							lsName = "태그종료";
						}
					}
					eventType = xmlPullParser.next();
				}

			} catch (Exception e) {
				Log.d("NeoCustomer", "GO_Customer_List doInBackground Exception : "
						+ e);
				조회완료여부 = false;
				DataItem.clear();
			} finally {
				// Runs on success and on failure; in is still null if the exception came before
				// openStream.
				ServerUtilities.CloseStream(in);
			}

			// The result is ignored; a broken stream passes on an empty list without diffgram, so
			// it takes the network-error path of a failed request instead of showing a partial list.
			return 1L;
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		/**
		 * Runs on the UI thread, so Customer_List_function may touch views.
		 */
		protected void onPostExecute(Long resultValue) {
			  
			Customer_List_function(DataItem, 조회완료여부);
			
		}

		protected void onCancelled() {

		}

	}

	/**
	 * The adapter is bound first, and the size check sits in finally, so the reporting and storing
	 * below run even if binding threw.
	 */
	public void Customer_List_function(ArrayList<Data_Item> DataItem,
			boolean 조회완료여부) {

		this.DataItem = DataItem;

		UserItem = new ArrayList<UserData>();

		try {

			Customer_List_ListAdapter BA_function = new Customer_List_ListAdapter(
					this, R.layout.list_home, this.DataItem);

			ListView listview = (ListView) findViewById(R.id.DataInfo);

			listview.setAdapter(BA_function);

		} catch (Exception e) {
			Log.d("NeoCustomer", "Customer_List_function Exception : " + e);
		} finally {

			if (DataItem.size() == 0) {


				// A completed search means the server answered but listed nothing for this id, so
				// dialog 2 follows; otherwise the failure is reported as a network error.
				if (조회완료여부 == true) {
					Toast.makeText(Home.this, "로그인 검색건이 없습니다.", Toast.LENGTH_SHORT)
							.show();
					showDialog(2);
				} else {
					Toast.makeText(
							Home.this,
							"네트워크 오류로 검색되지 않았습니다. 다시 조회해 보세요",
							Toast.LENGTH_SHORT).show();
				}
				// Blanking the stored numbers keeps other screens from acting on sites from an
				// earlier load.
				SharedPreferences pref = getSharedPreferences("SSCCustomer",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("PMonNumAll", "");
				editor.putString("PYongNumAll", "");
				editor.putString("PMonNum", "");
				editor.putString("PYongNum", "");
				editor.commit();
			} else {

				// Deleting before inserting makes the table hold exactly the rows of this
				// response.
				DBAdapter db = new DBAdapter(getApplicationContext());
				db.open();
				db.deleteEntryAll();

				String PMonNumAll = "";
				String PYongNumAll = "";

				for (int i = 0; i < DataItem.size(); i++) {

					// Built with the same argument shape as the database row below, six empty
					// strings between the site name and 경계상태, so the global list and the table
					// match row for row.
					UserItem.add(new UserData(
							DataItem.get(i).mi_관제관리번호, DataItem.get(i).mi_관제상호,
							"", "", "", "", "", "",
							DataItem.get(i).mi_경계상태,
							DataItem.get(i).mi_관제실전화번호,
							DataItem.get(i).mi_사용회선종류));

					long rowId = db.insertNewEntry(
							DataItem.get(i).mi_관제관리번호,
							DataItem.get(i).mi_관제상호, "", "", "", "", "", "",
							DataItem.get(i).mi_경계상태,
							DataItem.get(i).mi_관제실전화번호,
							DataItem.get(i).mi_사용회선종류);

					Log.w("NeoCustomer", Long.toString(rowId));

					// Slash-joins every site number; for example, rows A1, B2 and C3 give
					// "A1/B2/C3".
					if (PMonNumAll.equals("")) {
						PMonNumAll = DataItem.get(i).mi_관제관리번호;
					} else {
						PMonNumAll = PMonNumAll + "/"
								+ DataItem.get(i).mi_관제관리번호;
					}
					if (PYongNumAll.equals("")) {
						PYongNumAll = "";
					} else {
						PYongNumAll = PYongNumAll + "/";
					}
				}
				db.close();

				global.SetUserItem(UserItem);

				SharedPreferences pref = getSharedPreferences("SSCCustomer",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("PMonNumAll", PMonNumAll);
				editor.putString("PYongNumAll", PYongNumAll);
				// The first row, in server order, becomes the current site in both the preferences
				// and the global holder.
				editor.putString("PMonNum",
						this.DataItem.get(0).mi_관제관리번호);
				editor.putString("PYongNum", "");

				editor.commit();

				global.SetMonNum(this.DataItem.get(0).mi_관제관리번호);
				global.SetYongNum("");
				
				// Stamps the header with the local 24-hour time of this successful load.
				long now = System.currentTimeMillis();
				Date date = new Date(now);
				SimpleDateFormat dateformat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				((TextView) findViewById(R.id.T현재상태)).setText("경비상태 ["
						+ dateformat.format(date) + "]");

			}
		}

	}

	/**
	 * getItem returns the row's 관제관리번호 string, not the Data_Item, and getItemId is simply the
	 * position.
	 */
	class Customer_List_ListAdapter extends BaseAdapter {

		Context maincon;
		LayoutInflater Inflater;
		ArrayList<Data_Item> miItem;
		int layout;

		public Customer_List_ListAdapter(Context context, int alayout,
				ArrayList<Data_Item> mi) {
			maincon = context;
			Inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			miItem = mi;
			layout = alayout;

		}

		public int getCount() {
			return miItem.size();
		}

		/**
		 * Same value as getItem, typed as String.
		 */
		public String getItem1(int position) {
			return miItem.get(position).mi_관제관리번호;
		}

		public Object getItem(int position) {
			return miItem.get(position).mi_관제관리번호;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused; inflating with attachToRoot false lets ListView attach the
			// row itself.
			if (convertView == null)
				convertView = Inflater.inflate(layout, parent, false);

			((TextView) convertView.findViewById(R.id.T관제상호))
					.setText(miItem.get(position).mi_관제상호);

			TextView 경계 = (TextView) convertView.findViewById(R.id.T경계상태);
			경계.setText(miItem.get(position).mi_경계상태);

			Bitmap bitAlarm = BitmapFactory.decodeResource(getResources(),
					R.drawable.home_alert);
			Bitmap bitAlarmOff = BitmapFactory.decodeResource(getResources(),
					R.drawable.home_release);

			ImageView image_경계 = (ImageView) convertView
					.findViewById(R.id.image1);

			// Case-insensitive: "TRUE" or "true" gives 경계중 in blue with home_alert; anything else,
			// including "" or "false", gives 해제중 in red with home_release, replacing the raw text
			// set above.
			if ("true"
					.equalsIgnoreCase(miItem.get(position).mi_경계상태) == true) {
				경계.setText("경계중");
				경계.setTextColor(Color.BLUE);
				image_경계.setImageBitmap(bitAlarm);
			} else {
				경계.setText("해제중");
				경계.setTextColor(Color.RED);
				image_경계.setImageBitmap(bitAlarmOff);
			}

			return convertView;
		}
	}

	/**
	 * Linear search returning the first index whose code equals returncode, with null treated as
	 * "". With codes A and B, "B" gives 1, while "Z" gives 0, the same as a match at index 0.
	 */
	private int ReturnCodeInt(String returncode, ArrayList<CodeData> codeitem) {

		int CodeCount = codeitem.size();
		int Corder = 0;

		if (returncode == null) {
			returncode = "";
		}
		for (int d = 0; d < CodeCount; d++) {
			if (returncode.equals(codeitem.get(d).code)) {
				Corder = d;
				break;
			}
		}
		Log.v("NeoCustomer", "ReturnCodeInt : " + Corder);
		return Corder;
	}

	/**
	 * Failures of checkDevice or checkManifest are logged and skipped. An empty id starts
	 * registration; otherwise the id is sent through ServerUtilities.register whether or not it is
	 * already registered on the server. Other exceptions are rethrown to the caller.
	 */
	public void requestRegistrationId() throws Exception {
		try {

			try {
				GCMRegistrar.checkDevice(this);

			} catch (Exception e) {
				Log.v("NeoCustomer", "Home requestRegistrationId Exception : "
						+ e.toString());

			}
			try {
				GCMRegistrar.checkManifest(this);

			} catch (Exception e) {
				Log.v("NeoCustomer", "Home requestRegistrationId Exception : "
						+ e.toString());

			}

			final String regId = GCMRegistrar.getRegistrationId(this);
			Log.v("NeoCustomer", "regId : " + regId);

			if (regId.equals("")) {
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
				Log.v("NeoCustomer", "regId is blank");
			} else {
				if (GCMRegistrar.isRegisteredOnServer(this)) {
					Log.v("NeoCustomer", "regId already_registered");
					ServerUtilities.register(this, regId);
				} else {
					Log.v("NeoCustomer", "regId not already_registered");
					ServerUtilities.register(this, regId);
				}
			}

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Created while Home is constructed on the main thread, so messages are handled there; both
	 * branches currently do nothing.
	 */
	Handler mStateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
					case 0:
						break;

					default:
						break;
				}
			} catch (Exception e) {
				Log.d("NeoCustomer", "handleMessage Exception1 : " + e);

			}
		}

	};

	/**
	 * Polls in five-second steps until mQuit is true. Because the flag is checked once per pass,
	 * the thread can outlive onDestroy by about one sleep. Its mStateHandler field shadows Home's.
	 */
	class StateUpdateThread extends Thread {
		Home mParent;
		Handler mStateHandler;

		public StateUpdateThread(Home aParent, Handler aStateHandler) {
			mParent = aParent;
			mStateHandler = aStateHandler;
		}

		public void run() {
			while (mQuit != true) {
				if (StateReceive == true) {

					try {
						Log.d("NeoCustomer", "StateReceive true");

						// The sleep comes before clearing the flag, so the message is posted about
						// five seconds after StateReceive was seen true.
						Thread.sleep(5000);

						StateReceive = false;
						android.os.Message acceptMessage = new android.os.Message();
						acceptMessage.what = 0;
						acceptMessage.obj = "";
						mStateHandler.sendMessage(acceptMessage);

					} catch (Exception e) {
						e.printStackTrace();
						Log.v("NeoCustomer",
								"StateUpdateThread StateReceive == true Exception : "
										+ e.toString());
					}
				} else {
					try {
						Log.d("NeoCustomer", "StateReceive false");

						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						Log.v("NeoCustomer",
								"StateUpdateThread StateReceive == false Exception : "
										+ e.toString());
					}
				}
			}
		}
	}


}
