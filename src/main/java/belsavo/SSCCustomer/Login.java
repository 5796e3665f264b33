/*
 * Login screen that checks an id and password against the customer web service and, on success,
 * stores the session in the SSCCustomer preferences and moves to Home. onCreate records the
 * build's syscode, refills saved credentials and may start an automatic login; the login button
 * starts the same task. GO_Login shows a progress dialog, fetches an XML reply on a background
 * thread and collects one Login_Item per result record, then hands the list to Login_function on
 * the UI thread. Login_function shows an error dialog for an empty list, or saves the user and the
 * remember and auto-login choices and opens Home.
 */
package belsavo.SSCCustomer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Login extends Activity {

	/**
	 * Opened by DialogProgress in onPreExecute and dismissed in Login_function, so each login run
	 * must pass through both.
	 */
	ProgressDialog dialog;
	/**
	 * Results of the most recent login request, replaced on each call to Login_function.
	 */
	ArrayList<Login_Item> LoginItem;
	private EditText E아이디 = null;
	private EditText E암호 = null;
	private CheckBox Chk아이디저장 = null;
	private CheckBox Chk자동로그인 = null;
	
	//---------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);
		findViewById(R.id.btn_login).setOnClickListener(mClicklogin);

		E아이디 = (EditText) findViewById(R.id.E아이디);
		E암호 = (EditText) findViewById(R.id.E암호);
		Chk아이디저장 = (CheckBox) findViewById(R.id.ck_아이디저장);
		Chk자동로그인 = (CheckBox) findViewById(R.id.ck_자동로그인);

		SharedPreferences save = getSharedPreferences("SSCCustomer", MODE_PRIVATE);
		SharedPreferences.Editor ed =save.edit();
		// Written on every start so FCMService can match incoming messages against this syscode.
		ed.putString("PSyscode", getString(R.string.syscode));		//사업장코드 저장
		ed.commit();

		TextView txtVer = (TextView) findViewById(R.id.txtVer);
		txtVer.setText("Ver : " +global.GetCurrentVersion());

		// With PIdSave set, both the id and the password fields are refilled from the stored
		// values.
		if(save.getBoolean("PIdSave", false))
		{
			Chk아이디저장.setChecked(true);
			E아이디.setText(save.getString("PSaveUserID", ""));
			E암호.setText(save.getString("PSaveUserPW", ""));
		}
		else
		{
			Chk아이디저장.setChecked(false);
			E아이디.setText("");
			E암호.setText("");
		}

		if(save.getBoolean("PAutoLogin", false))
		{
			Chk자동로그인.setChecked(true);
			// Auto-login needs both restored fields nonempty, which in turn needs PIdSave, since
			// otherwise the fields were just cleared.
			if(E아이디.getText().toString().equals("") == false && E암호.getText().toString().equals("") == false)
			{
				new GO_Login().execute();
			}
		}
		else
		{
			Chk자동로그인.setChecked(false);
		}

	}

	View.OnClickListener mClicklogin = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new GO_Login().execute();
		}
	};

	/**
	 * Managed dialogs opened via showDialog: 1 for a completed query with no user, 2 for a network
	 * failure and 3 for a setup failure; 2 and 3 finish the activity when confirmed, while 1
	 * leaves the form open for another try, and unknown ids return null.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 1:
				return new AlertDialog.Builder(Login.this).setMessage("아이디 또는 비밀번호를 다시 확인해주세요.")
						.setPositiveButton("확 인",
								new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				}).create();
			case 2:
				return new AlertDialog.Builder(Login.this).setMessage("네트워크 오류가 발생하였습니다. \r\n다시 실행해 보세요.")
						.setPositiveButton("확 인",
								new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();
			case 3:
				return new AlertDialog.Builder(Login.this).setMessage("시스템 자동 환경설정에 실패했습니다. \r\n다시 실행해 보세요.")
						.setPositiveButton("확 인",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								}).create();
		}
		return null;
	}

	//------------------------------------------------------------------------------------------------------------------------------------------------- 기능 정의들 //
	private void DialogProgress()
	{
		// Indeterminate and cancelable by the user.
		dialog = ProgressDialog.show(Login.this, "", "잠시만 기다려 주세요 ...", true,true);
	}

	public void requestKillProcess() {
		// Build.VERSION.SDK is a string, so it is parsed; restartPackage is called only below
		// FROYO, and on later versions this method does nothing.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
			am.restartPackage(getPackageName());
		}
	}

	/**
	 * When retItem is empty, 조회완료여부 separates a rejected login (the reply reached its diffgram)
	 * from a failed request.
	 */
	public void Login_function(ArrayList<Login_Item> retItem, boolean 조회완료여부)
	{
		LoginItem = retItem;
		dialog.dismiss();

		if(LoginItem.size() == 0)
		{
			if(조회완료여부 == true)
				showDialog(1);
			else
				showDialog(2);
		}
		else
		{
			SharedPreferences save = getSharedPreferences("SSCCustomer", MODE_PRIVATE);
			Editor ed =save.edit();

			// Only the first record is used when the reply holds several.
			Toast.makeText(Login.this, LoginItem.get(0).mi_성명 + "님 환영합니다.", Toast.LENGTH_SHORT).show();
			ed.putBoolean("PLoginYN", true);
			ed.putString("PUserID", LoginItem.get(0).mi_아이디);
			ed.putString("PUserName", LoginItem.get(0).mi_성명);

			Chk아이디저장 = (CheckBox) findViewById(R.id.ck_아이디저장);
			Chk자동로그인 = (CheckBox) findViewById(R.id.ck_자동로그인);

			// The stored id and password are trimmed, matching the values GO_Login sent.
			if(Chk아이디저장.isChecked() == true)
			{
				ed.putBoolean("PIdSave", true);
				ed.putString("PSaveUserID", E아이디.getText().toString().trim());
				ed.putString("PSaveUserPW", E암호.getText().toString().trim());
			}
			else
			{
				ed.putBoolean("PIdSave", false);
				ed.putString("PSaveUserID", "");
				ed.putString("PSaveUserPW", "");
			}

			if(Chk자동로그인.isChecked() == true)
			{
				ed.putBoolean("PAutoLogin", true);
			}
			else
			{
				ed.putBoolean("PAutoLogin", false);
			}

			// commit writes synchronously, so the values are stored before Home is started.
			ed.commit();

			Intent next = new Intent(getApplication(), Home.class);
			startActivity(next);
			// finish removes Login from the back stack, so Back from Home does not return here.
			finish();
		}
	}

	//-----------------------------------------------------------------------------------------------------------------------------------------------------  기능정의 //
	private class GO_Login extends AsyncTask<String, Integer, Long>
	{
		/**
		 * Shadows the outer LoginItem; filled on the background thread and handed over only in
		 * onPostExecute.
		 */
		ArrayList<Login_Item> LoginItem;
		/**
		 * Set true once the reply reaches a diffgram element, marking a completed query even if it
		 * holds no user.
		 */
		boolean 조회완료여부 = false;
		@Override
		protected void onPreExecute()
		{
			LoginItem = new ArrayList<Login_Item>();
			super.onPreExecute();
			DialogProgress();
		}

		@Override
		protected Long doInBackground(String... params)
		{
			InputStream in = null;
			try
			{
				String tag="";
				String 시스템코드;
				String 사용자ID;
				String 암호;
				String 성명 = "";
				String 아이디 = "";

				boolean 작동 = false;

				String m_sConnectUrl="";
				URL 접속URL;

				XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
				xmlFactory.setNamespaceAware(true);
				XmlPullParser xpp = xmlFactory.newPullParser();


				SharedPreferences save = getSharedPreferences("SSCCustomer", MODE_PRIVATE);
				시스템코드 = save.getString("PSyscode", "");
				사용자ID = E아이디.getText().toString().trim();
				암호 = E암호.getText().toString().trim();
				// URLEncoder.encode escapes the id and password so characters such as & or spaces
				// stay inside their parameter, e.g. "a&b" becomes "a%26b".
				m_sConnectUrl = getString(R.string.customerpage) + "/login_customer";
				m_sConnectUrl += "?syscode=" + 시스템코드;
				m_sConnectUrl += "&id=" + URLEncoder.encode(사용자ID);
				m_sConnectUrl += "&pass=" + URLEncoder.encode(암호);

				// 비밀번호는 로그에 남기지 않는다
				Log.v("NeoCustomer", "Login GO_Login m_sConnectUrl : "
						+ m_sConnectUrl.substring(0, m_sConnectUrl.indexOf("&pass=")) + "&pass=****");

				접속URL = new URL(m_sConnectUrl);
				in = 접속URL.openStream();
				xpp.setInput(in, "utf-8"); 	 	// 인코딩 방식.

				int eventType= xpp.getEventType();

				// Pull parsing keeps in tag the name of the last start tag, and each TEXT event is
				// attributed to it.
				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					switch (eventType)
					{
						case XmlPullParser.START_TAG:

							tag = xpp.getName();
							if(tag.compareTo("diffgram")==0)
							{
								조회완료여부 = true;
							}

							if(tag.equals("리턴로그인마스터"))
							{
								// Resetting name and id per record keeps a missing field empty
								// instead of carrying over the previous record's value.
								작동 = true;
								성명 = "";
								아이디 = "";
							}
							break;

						case XmlPullParser.TEXT:
							if (작동 == true)
							{
								if(tag.compareTo("사용자이름") == 0)
									성명 = xpp.getText();
								else if(tag.compareTo("아이디") == 0)
									아이디 = xpp.getText();

							}
							break;

						case XmlPullParser.END_TAG:
							tag = xpp.getName(); //태그이름 얻어오기
							if (tag.equals("리턴로그인마스터"))
							{
								Login_Item rec = new Login_Item(성명, 아이디);
								LoginItem.add(rec);
								작동 = false;		    // 첫번째 검색결과종료..
							}
							else
							{
								// Clearing tag after any other end tag stops whitespace between
								// elements, e.g. the newline after the 사용자이름 end tag, from
								// overwriting 성명.
								tag = "태그종료";
							}
							break;
					}
					eventType= xpp.next();
				}
			} catch (XmlPullParserException e) {
				Log.d("NeoCustomer", "GO_Login doInBackground 예외발생1 : " + e);
				조회완료여부 = false; // 응답이 끊기면 diffgram 뒤라도 네트워크 오류로 알린다
			}
			catch (MalformedURLException e) {
				// A malformed URL leaves 조회완료여부 false, since nothing was parsed, so Login_function
				// reports a network error.
				Log.d("NeoCustomer", "GO_Login doInBackground 예외발생2 : " + e);
			}
			catch (IOException e) {
				Log.d("NeoCustomer", "GO_Login doInBackground 예외발생3 : " + e);
				조회완료여부 = false;
			}
			finally {
				// Runs on every path, including when openStream failed and in is still null.
				ServerUtilities.CloseStream(in);
			}
			return 1L;
		}

		protected void onProgressUpdate(Integer... progress) {}

		protected void onPostExecute(Long result)
		{
			// onPostExecute runs on the UI thread, so Login_function may touch views and dialogs.
			Login_function(LoginItem, 조회완료여부);
		}

		protected void onCancelled() {}
	}

	/**
	 * One parsed user record: the display name and the id from the reply.
	 */
	class Login_Item
	{
		String mi_성명;
		String mi_아이디;

		Login_Item(String 성명, String 아이디)
		{
			this.mi_성명 = 성명;
			this.mi_아이디 = 아이디;
		}
	}
}
