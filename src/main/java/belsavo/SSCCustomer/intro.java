/*
 * A splash screen that makes sure the phone-state and storage permissions are granted, then
 * records the phone number and installed version, and opens Login. Below Android M it goes
 * straight to two delayed posts; from M on it asks for phone state first and then storage. Each
 * grant moves to the next step, and any denial or cancelled request finishes the activity.
 * delayHandler runs at 500 ms and shows the progress dialog that updateHandler dismisses at 2000
 * ms, so the dialog must exist before the second post runs.
 */
package belsavo.SSCCustomer;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

public class intro extends Activity {
	/**
	 * The request codes let onRequestPermissionsResult tell which of the two chained requests is
	 * answering.
	 */
	private final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE=1;
	private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE=2;


	ProgressDialog dialog;
	String currentVersion, newVersion;
	String localFilePath, localDirectoryPath;
	String deviceType, forceDownload;
	String apkFileName;
	String apkSize;
	String lastUpdate;
	String newAPKurl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		//권한 확인 후 현재 설치 버전 확인
		// -. 특정한 초에 시작함수를 지정하기 위해 핸들러를 사용함..^^
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			Handler delayhandler=new Handler();
			delayhandler.postDelayed(new delayHandler(), 500);
			delayhandler.postDelayed(new updateHandler(), 2000);
		}
		else
		{
			if (ContextCompat.checkSelfPermission(this,
					android.Manifest.permission.READ_PHONE_STATE)
					!= PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(this,
						new String[]{android.Manifest.permission.READ_PHONE_STATE},
						MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

			}
			else
			{
				// Permission has already been granted
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) !=	PackageManager.PERMISSION_GRANTED) {

					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

				}
				else
				{
					Handler delayhandler=new Handler();
					delayhandler.postDelayed(new delayHandler(), 500);
					delayhandler.postDelayed(new updateHandler(), 2000);
				}

			}

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[], int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// permission was granted, check the next permission
					if (ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) {

						ActivityCompat.requestPermissions(this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

					}
					else
					{
						// Both permissions are now held, so this schedules the same two posts as
						// onCreate.
						Handler delayhandler=new Handler();
						delayhandler.postDelayed(new delayHandler(), 500);
						delayhandler.postDelayed(new updateHandler(), 2000);
					}
				} else {

					// permission denied, close the app
					finish();
				}
				return;
			}
			case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Handler delayhandler=new Handler();
					delayhandler.postDelayed(new delayHandler(), 500);
					delayhandler.postDelayed(new updateHandler(), 2000);

				} else {
					finish();
					// permission denied, close the app
				}
				return;
			}
		}
	}


	/**
	 * The dialog is kept in a field so that updateHandler can dismiss it later.
	 */
	private void DialogProgress(String Progresmsg){
		dialog = ProgressDialog.show(this, "",
				Progresmsg, true);
		Log.v("NeoCustomer", "ProgressDialog 실행");
	}

	public boolean loadCurrentVersion() {
		boolean result=true;
		try{
			String strVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// A versionName shorter than 5 characters, such as "1.0", counts as a failure and is
			// not stored, while "1.0.0" passes; a null versionName throws and is caught below,
			// also giving false.
			if(strVersion.length() >= 5)
			{
				currentVersion = strVersion;
				Log.v("NeoCustomer", "현재설치 버전 : "+ currentVersion);
				//현재 실행중인 버전을 고역변수에 셋팅함.
				global.SetCurrentVersion(currentVersion);

				//-. 현재 버전이름 보관하기
				SharedPreferences prefs = getSharedPreferences("SSCCustomer",  MODE_PRIVATE);
				SharedPreferences.Editor meditor = prefs.edit();
				meditor.putString("PCurrentVersion",currentVersion);
				// commit writes synchronously, so the value is saved before Login starts.
				meditor.commit();
			}
			else{
				Log.e("NeoCustomer", "Failed to load package version,");
				result=false;
			}
		}
		catch(Exception e){
			Log.e("NeoCustomer", "패키지 버전을 가져오는데 실패:" + e.getMessage());
			result=false;
		}
		return result;
	}


	//-. 휴대전화번호 보관하기 (Home과 각 조회가 PPhonenum을 읽는다)
	public void loadPhoneNumber() {
		// A failure is only logged, and PPhonenum then keeps whatever value it held before.
		try{
			TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String strPhonenum = ServerUtilities.Null2Zero(telephony.getLine1Number());
			Log.v("NeoCustomer", "휴대전화번호 : "+ strPhonenum);
			global.SetPhonenum(strPhonenum);

			SharedPreferences prefs = getSharedPreferences("SSCCustomer",  MODE_PRIVATE);
			SharedPreferences.Editor meditor = prefs.edit();
			meditor.putString("PPhonenum",strPhonenum);
			meditor.commit();
		}
		catch(Exception e){
			Log.e("NeoCustomer", "휴대전화번호를 가져오는데 실패:" + e.getMessage());
		}
	}


	class delayHandler implements Runnable{
		@Override
		public void run() {
			// 버전 확인 Dialog 실행
			DialogProgress("버전 확인중...");
		}
	}

	//500msec 후 dialog 실행후 2000msec 후 실행
	class updateHandler implements Runnable{
		@Override
		public void run() {
			boolean 체크중지=false;
			// The phone number is saved before the version check. A failed version read shows only
			// a toast, and Login still opens.
			loadPhoneNumber();
			if(loadCurrentVersion() == false){
				Toast.makeText(intro.this, "현재 설치어플 버전 읽기 실패", Toast.LENGTH_SHORT).show();
			}
			if(체크중지 == false)
			{
				// Closes the dialog opened by delayHandler 1500 ms earlier.
				dialog.dismiss();				//Progress 종료
				startActivity(new Intent(getApplication(), Login.class));
				// Finishing the splash screen keeps the back key in Login from returning to it.
				finish();
			}
		}
	}


}
