package belsavo.SSCCustomer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MonRemote extends Activity {

	ArrayList<CodeData> monitems;
	
	ArrayList<State_Item> StateItem;
	ArrayList<CodeData_Item> CodeDataItem; //원격요청 데이터
	ArrayList<CodeData_Item> RemoteItem; //원격요청 데이터

	String SearchMoncode = "";
	String RequestReason = "";

	private volatile boolean StateReceive = false;
	private volatile boolean mQuit;

	ProgressDialog dialog;

	/**
	 * Called when the activity is first created.
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monremote);

		findViewById(R.id.image_refresh).setOnClickListener(mClickListener_Refresh); //새로고침 클릭이벤트

		findViewById(R.id.remote_Request).setOnClickListener(Remote_Listener); //원격요청 클릭이벤트

		List_ListSetting(); //감시상호 요청

		try {
			StateUpdateThread StateUpdateThread_request = new StateUpdateThread(this, mStateHandler); //스레드 생성

			StateUpdateThread_request.start(); //감시상호 송신 상태처리 스레드 시작
		}
		catch(Exception e) {
			Log.d("NeoCustomer", "onStartCommand Exception : " + e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("NeoCustomer", "MonRemote onResume()");
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		Log.e("NeoCustomer", "Home onDestroy()");

		// This ends the polling loop in StateUpdateThread.
		mQuit = true;	
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			return new AlertDialog.Builder(MonRemote.this)
					.setMessage("원격지원을 요청하였습니다. ")
					.setPositiveButton("확인", null).create();
		}
		return null;
	}

	//감시상호 리스트 받기
	private void List_ListSetting(){

		try {

			monitems = new ArrayList<CodeData>(); //메사지 아이템 초기화						

			ArrayList<String> monlist = new ArrayList<String>();

			/*
			 * db 안드로이드DB
			 */
			//1. 디비어댑터클래스의 인스턴스 생성
			DBAdapter db = new DBAdapter(getApplicationContext()); 

			try {
				//2. 데이터베이스 열기
				db.open();

				//3. 안드로이드 디비에서 상호리스트 가져오기
				Cursor c = db.getAllEntries();

				if (c != null) {
					c.moveToFirst();

					// Rows are read in cursor order. The index j becomes the CodeData position
					// used by the spinner.
					for(int j = 0 ; j < c.getCount();j++){
						// DB 값 배열로 저장
						CodeData itemData = new CodeData(j, c.getString(c.getColumnIndex("monnum")), c.getString(c.getColumnIndex("monname")));
						monitems.add(itemData);
						monlist.add(c.getString(c.getColumnIndex("monname")));
						c.moveToNext();
					}	
				}
				else {
					Toast.makeText(this, "상호 리스트가 없습니다.", Toast.LENGTH_SHORT).show();
				}

				c.close();

				//4. db닫기
				db.close();
			}
			catch (Exception exc) {
				Log.d("NeoCustomer", "List_ListSetting Exception : " + exc);
			}
			finally{
				Log.d("NeoCustomer", "List_ListSetting finally");
			}

			/*
			 * 스피너
			 */

			Spinner monspinn = (Spinner)findViewById(R.id.moncust_spinn);

			monspinn.setPrompt("검색할 장소를 선택하세요.");

			//감시 상호 리스트
			SpinnerAdapter monspinnAdapter = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, monlist);

			monspinn.setAdapter(monspinnAdapter);

			//해당코드 선택
			monspinn.setSelection(ReturnCodeInt(SearchMoncode, monitems)); //선택된 감시번호 위치 선택

			monspinn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
			{
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int which, long id) 
				{
					try {
						// Spinner positions match monitems indexes because monlist and monitems
						// are filled in the same order from the same cursor rows.
						SearchMoncode = monitems.get(which).getCode();

						Log.v("NeoCustomer", "선택 관제번호 : " + monitems.get(which).getCode());
						Log.v("NeoCustomer", "선택 관제상호 : " + monitems.get(which).getCodeName());

						new GO_CurrentState().execute(); //감시상태 요청

					}
					catch (Exception exc) {
						Log.d("NeoCustomer", "onItemSelected Exception : " + exc);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) 
				{
				}
			});		
		} 
		catch (Exception exc) {
			Log.v("NeoCustomer", "MonSI List_ListSetting Exception : " + exc.toString());
		} 

	}

	//현재상태 받기
	public void CurrentState_function(ArrayList<State_Item> mvm, boolean complete){

		// Only the first record is shown. An empty list with complete true means the server
		// answered with no rows. An empty list with complete false means the reply never reached
		// diffgram or broke off.
		StateItem = mvm; //현재상태 배열받기 

		// Setting this flag re-arms the polling thread and the refresh button. It is set even when
		// the list is empty, so polling continues after a failed or empty lookup.
		StateReceive = true; //스레드 5초 sleep 들어감

		if(StateItem.size() == 0){
			if(complete){
				Toast.makeText(this, "검색건이 없습니다.", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "네트워크 오류로 검색되지 않았습니다. 다시 조회해 보세요", Toast.LENGTH_SHORT).show();
			}
		}
		else {

			//현재상태
			TextView TV_현재상태 = (TextView)findViewById(R.id.T현재상태);

			//현재상태 글씨색
			if(StateItem.get(0).mi_chu1.equals("경계")) {
				// 경계 and any unrecognised value are shown in blue; 해제 is shown in red.
				TV_현재상태.setTextColor(Color.BLUE); 
			}
			else if (StateItem.get(0).mi_chu1.equals("해제")) {
				TV_현재상태.setTextColor(Color.RED); 
			}
			else {
				TV_현재상태.setTextColor(Color.BLUE); 
			}

			TV_현재상태.setText(StateItem.get(0).mi_chu1); //현재상태 정보

			//버튼
			Button 원격요청 = (Button)findViewById(R.id.remote_Request);

			//원격안내 글씨
			LinearLayout 원격안내 = (LinearLayout)findViewById(R.id.L원격안내);

			Log.d("NeoCustomer", "CurrentState_function 사용회선종류 : " + StateItem.get(0).mi_chu2);

			// The request button is enabled only after a non-empty state result.
			findViewById(R.id.remote_Request).setEnabled(true); //원격요청버튼 활성
			원격안내.setVisibility(View.GONE); //원격설명
			원격요청.setText("원격지원 요청");
			원격요청.setEnabled(true); //원격요청버튼 활성

		}
	}

	View.OnClickListener mClickListener_Refresh = new View.OnClickListener(){
		public void onClick(View v) {	
			// A refresh is accepted only between a shown result and the next automatic poll. At
			// any other time the click does nothing.
			if(StateReceive){ //감시상태 스레드가 동작하지 않을때 감시상태 요청
				new GO_CurrentState().execute();
			}
		} 
	};

	private void Message() {
		Toast.makeText(this, "원격지원을 요청하였습니다.", Toast.LENGTH_SHORT).show();
	}

	private void DialogProgress(){

		//ProgressDialog

		dialog = ProgressDialog.show(this, "", "잠시만 기다려 주세요 ...", true); //원격지원요청

	}

	View.OnClickListener Remote_Listener = new View.OnClickListener(){ public void onClick(View v) {		

		new GO_RemoteRequest().execute(); //원격요청

	} 
	};

	View.OnClickListener Call_Listener = new View.OnClickListener(){ public void onClick(View v) {		

		Toast.makeText(MonRemote.this, "전화걸기로 연결합니다", Toast.LENGTH_SHORT).show();
		
		//전화걸기
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0212345678"));  //관제 전화번호
		startActivity(intent);

	} 
	};

	//감시상호 찾기
	private int ReturnCodeInt(String id, ArrayList<CodeData> codeMessageitems){ 

		// Returns the index of the first entry whose code equals id. Null is treated as "". Both
		// no match and an empty list give 0. For example, codes A,B with id B give 1, and with id
		// C give 0.
		int Size = codeMessageitems.size();

		int Count = 0;

		//null 일때================================
		if(id == null) {		
			id = "";			
		}	

		for(int i = 0; i < Size; i++){					
			if(id.equals(codeMessageitems.get(i).code)){		
				Count = i;
				break;
			}		
		}

		Log.v("NeoCustomer", "ReturnCodeInt : " + Count);

		return Count;
	}	

	//상태 쓰레드 시작
	Handler mStateHandler = new Handler(){
		public void handleMessage(Message msg) { 
			try {
				//msg.what lets us know the type of command.
				switch (msg.what){
				// Message 0 is the only command handled. It runs on the UI thread, which is where
				// the AsyncTask is started from. It is dropped while a lookup started by the
				// refresh button is still in flight.
				case 0:
					//감시상태 요청
					if(StateReceive) new GO_CurrentState().execute(); 
				break;					
				}
			}
			catch(Exception e){
				Log.d("NeoCustomer", "handleMessage Exception1 : " + e);	
			}
		}
	};

	//5초마다 StateReceive 값 확인을 위한 스레드
	class StateUpdateThread extends Thread {

		/**
		 * Handler is the activity's mStateHandler. The parent reference is kept but not read in run.
		 */
		MonRemote mParent;
		Handler mStateHandler;

		public StateUpdateThread(MonRemote parent, Handler hand){
			mParent = parent;
			mStateHandler = hand;
		}
		
		public void run() {
			
			// mQuit is read only between sleeps, so after onDestroy the thread can run for up to
			// one more 5-second sleep before it exits.
			while(!mQuit)
			{
				// This is the polling half of a handshake. A finished state lookup sets
				// StateReceive to true. The thread then waits 5 seconds and posts message 0; the
				// lookup it starts clears the flag on the UI thread. So a new request is issued
				// about 5 to 10 seconds after the previous one, depending on where the idle sleep
				// was.
				if(StateReceive){ //현재상태 받기 완료시 스레드 일시정지
					try {
						Log.d("NeoCustomer", "StateReceive true");
						Thread.sleep(5000); //5초 sleep

						Message msg = new Message(); 				
						msg.what = 0; 
						msg.obj = "";
						mStateHandler.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();
						Log.v("NeoCustomer", "StateUpdateThread StateReceive == true Exception : " + e.toString());
					}
				}
				else {
					try {
						Log.d("NeoCustomer", "StateReceive false");
						Thread.sleep(5000); //5초 sleep
					} catch (InterruptedException e) {
						e.printStackTrace();
						Log.v("NeoCustomer", "StateUpdateThread StateReceive == false Exception : " + e.toString());
					}
				}
			}
		}	
	}

	class CodeData_Item{
		String code;
		String codename;

		CodeData_Item(String code, String codename){

			this.code = code;
			this.codename = codename;

		}
	}

	//상태 안내 아이템
	class State_Item{

		/**
		 * Only mi_chu1 (current state) and mi_chu2 (line type) are filled by the parser. The rest
		 * are always "".
		 */
		String mi_chu1;
		String mi_chu2;

		String mi_chu3;
		String mi_chu4;
		String mi_chu5;

		//현재상태, 사용회선정보

		State_Item(String chu1, String chu2, String chu3, String chu4, String chu5){

			this.mi_chu1 = chu1;
			this.mi_chu2 = chu2;

			this.mi_chu3 = chu3;
			this.mi_chu4 = chu4;
			this.mi_chu5 = chu5;

		}
	}

	private class GO_CurrentState extends AsyncTask<String, Integer, Long> {

		ArrayList<State_Item> miItem;
		boolean 조회완료여부 = false;

		@Override
		protected void onPreExecute() {
			miItem = new ArrayList<State_Item>();
			super.onPreExecute();
			// The flag is cleared before the request runs, so the refresh button is ignored while
			// this lookup is in flight.
			StateReceive = false;
		}		

		@Override
		protected Long doInBackground(String... params) {

			int eventType;

			String 문자열 = "";
			String 현재상태 = "";
			String 사용회선종류 = "";

			int 시작 = 1;

			InputStream in = null;

			try {
				//================================================================================				

				/*   커넥션이 이루어 지는 구간   */

				SharedPreferences settings = getSharedPreferences("SSCCustomer", MODE_PRIVATE);	
				String syscode = settings.getString("PSyscode",""); //시스템코드

				//감시상태 접속 사이트
				String m_sConnectUrl = getString(R.string.customerpage) + "/search_mon_cust_state?syscode=" + syscode; //현재상태

				m_sConnectUrl += "&monnum=" + URLEncoder.encode(SearchMoncode.trim()); //관제번호	

				Log.v("NeoCustomer", "MonRemote GO_Remote m_sConnectUrl : " + m_sConnectUrl );

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();				
				in = new URL(m_sConnectUrl).openStream();
				xpp.setInput(in, "utf-8");

				eventType = xpp.getEventType();
				
				// 시작 starts at 1 but is reset here once the stream is open. Text is collected only
				// inside a 리턴상태마스터 element.
				시작 = 0;

				while (eventType != XmlPullParser.END_DOCUMENT) {
					//xml 문서의 처음~끝까지					

					switch (eventType) {
					case XmlPullParser.START_TAG:  //태그의 시작 
						문자열 = xpp.getName();	

						if (문자열.compareTo("diffgram") == 0) {
							// Reaching a diffgram tag marks the reply as a valid answer.
							// CurrentState_function uses this to tell "no records" apart from a
							// failed or unparsable call.
							조회완료여부 = true; //조회 완료
						}

						if (문자열.equals("리턴상태마스터")){ //기본구분
							시작 = 1;
							현재상태 = "";
							사용회선종류 = "";
						}

						break;

					case XmlPullParser.TEXT: //내용 출력
						//현재 태그 이름으로 내용 구분
						if(시작 == 1) { //리턴상태마스터 시작

							if(문자열.compareTo("현재상태") == 0) {
								현재상태 = xpp.getText().trim();
							} 

							else if(문자열.compareTo("사용회선종류") == 0) {
								사용회선종류 = xpp.getText().trim();
							} 
						}
						break;

					case XmlPullParser.END_TAG: //종료태그
						문자열 = xpp.getName();	

						if (문자열.equals("리턴상태마스터")) { //기본구분 종료태그					
							// One State_Item is added per 리턴상태마스터 element. Only the current state
							// and the line type are filled.
							State_Item item = new State_Item(현재상태, 사용회선종류, "", "", "");

							miItem.add(item);

							시작 = 0; //초기화
						}	
						else {
							// The tag name is overwritten after any other closing tag. Whitespace
							// text that follows it is then not assigned to the field that just
							// closed.
							문자열 = "태그종료";
						}

						break;
					}

					eventType = xpp.next(); // 다음 Tag로 이동후 다시 파싱.
				}
				// The return value is always 1, even on an exception. The outcome is carried by
				// miItem and 조회완료여부 instead.
				return 1L; 

			} catch (Exception e) {
				Log.d("NeoCustomer", "GO_Remote doInBackground Exception : " + e);
				// A reply cut off or unreadable is a failed lookup, even after diffgram.
				조회완료여부 = false;
				miItem.clear();
				return 1L; 
			} finally {
				ServerUtilities.CloseStream(in);
			}
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Long params) {
			CurrentState_function(miItem, 조회완료여부);
		}

		@Override
		protected void onCancelled() {

		}
	}

	public void RemoteRequest_function(ArrayList<CodeData_Item> item, boolean complete){

		try {
			RemoteItem = item; //원격데이터 받기

			// The request is treated as accepted only when at least one string element came back.
			if(RemoteItem.size() == 0){
				if(complete){
					Toast.makeText(this, "저장건이 없습니다.", Toast.LENGTH_SHORT).show(); //저장건이 없습니다
				}
				else {
					Toast.makeText(this, "네트워크 오류로 저장되지 않았습니다.", Toast.LENGTH_SHORT).show();
				}

			} 
			else {

				//현재 날짜, 시간
				int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(new java.util.Date()));
				int month = Integer.parseInt(new SimpleDateFormat("MM").format(new java.util.Date()));
				int day = Integer.parseInt(new SimpleDateFormat("dd").format(new java.util.Date()));

				int hour = Integer.parseInt(new SimpleDateFormat("HH").format(new java.util.Date()));
				int minute = Integer.parseInt(new SimpleDateFormat("mm").format(new java.util.Date()));
				int second = Integer.parseInt(new SimpleDateFormat("ss").format(new java.util.Date()));

				Calendar rightNow = Calendar.getInstance(); //캘린더에 설정
				rightNow.set(year, month - 1, day, hour, minute, second); // Calendar의 월은 0부터 센다

				long alramTime = rightNow.getTimeInMillis(); //현재시간 밀리세컨

				// These flags are stored under the same SSCCustomer preferences that hold PSyscode
				// and PPhonenum.
				SharedPreferences set_NoticeTime = getSharedPreferences("SSCCustomer", MODE_PRIVATE );  //원격요청 시간 저장
				SharedPreferences.Editor Time_editor = set_NoticeTime.edit();
				Time_editor.putBoolean("RemoteRequestYN", true);
				Time_editor.putLong("RemoteRequestTime", alramTime);
				Time_editor.commit(); //완료한다.

				Toast.makeText(this, "원격지원을 요청하였습니다.", Toast.LENGTH_SHORT).show();

				// Dialog id 1 is opened through the activity's managed dialog mechanism.
				showDialog(1); //알람			
			}

		}
		catch(Exception exc) {
			Log.v("NeoCustomer", "RemoteRequest_function Exception : " + exc.toString());
		}
	}

	//원격데이터 받기
	private class GO_RemoteRequest extends AsyncTask<String, Integer, Long> {

		ArrayList<CodeData_Item> miItem;
		boolean 조회완료여부 = false;

		@Override
		protected void onPreExecute() {
			miItem = new ArrayList<CodeData_Item>();
			super.onPreExecute();
		}		

		@Override
		protected Long doInBackground(String... params) {

			int eventType;

			String 문자열 = "";

			String data = "";

			int 시작 = 0;

			String 저장데이터 = "";

			InputStream in = null;

			try {
				//================================================================================				

				/*   커넥션이 이루어 지는 구간   */

				RadioButton 경계 = (RadioButton) findViewById(R.id.R경계);
				RadioButton 해제 = (RadioButton) findViewById(R.id.R해제);

				// The state is 1 when 경계 is checked or when neither button is checked, and 0 only
				// when 해제 is checked.
				if (경계.isChecked()) {
					data = "1";

				} else if (해제.isChecked()) {
					data = "0";
				} else {
					data = "1";
				}

				SharedPreferences settings = getSharedPreferences("SSCCustomer", MODE_PRIVATE);
				String syscode = settings.getString("PSyscode",""); //시스템코드

				String m_sConnectUrl = getString(R.string.customerpage) + "/remoterequest?syscode=" + syscode; //원격요청				

				// The monitoring number, the reason and phonecode are URL-encoded. syscode is
				// appended as stored.
				m_sConnectUrl += "&monnum=" + URLEncoder.encode(SearchMoncode.trim()); //관제번호
				m_sConnectUrl += "&state=" + data;
				m_sConnectUrl += "&requestreason=" + URLEncoder.encode(RequestReason.trim());

				String Phonenum = settings.getString("PPhonenum",""); //전화번호

				m_sConnectUrl += "&phonecode=" + URLEncoder.encode(Phonenum.trim()); //폰번호

				Log.v("NeoCustomer", "GO_RemoteRequest m_sConnectUrl : " + m_sConnectUrl);

				//데이터 불러오기	

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();				
				in = new URL(m_sConnectUrl).openStream();
				xpp.setInput(in, "utf-8");

				eventType = xpp.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					//xml 문서의 처음~끝까지

					switch (eventType) {
					case XmlPullParser.START_TAG:  //태그의 시작 
						문자열 = xpp.getName();						

						if (문자열.compareTo("diffgram") == 0) {
							조회완료여부 = true; //조회 완료
						}

						// Each string element becomes one CodeData_Item holding its text. An empty
						// element still adds an item with an empty code.
						if (문자열.equals("string")){ //기본구분
							시작 = 1;
							저장데이터 = "";
						}

						break;

					case XmlPullParser.TEXT: //내용 출력

						Log.v("NeoCustomer", "tag.toString : " + 문자열);	 
						Log.v("NeoCustomer", "xpp.getText : " + xpp.getText().trim());	

						if(시작 == 1 && 문자열.compareTo("string") == 0) { //완료

							저장데이터 = xpp.getText().trim();
							Log.v("NeoCustomer", "string : " + 저장데이터);

						}
						break;

					case XmlPullParser.END_TAG: //종료태그
						문자열 = xpp.getName();	

						if (문자열.equals("string")) { //기본구분 종료태그					

							CodeData_Item item = new CodeData_Item(저장데이터, "");
							miItem.add(item);

							시작 = 0; //초기화
						}	
						else {
							문자열 = "태그종료";
						}

						break;
					}

					eventType = xpp.next(); // 다음 Tag로 이동후 다시 파싱.
				}
				return 1L; 

			} catch (Exception e) {
				Log.v("NeoCustomer", "GO_RemoteRequest Exception : " + e.toString());
				return 1L; 
			} finally {
				ServerUtilities.CloseStream(in);
			}
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Long params) {

			RemoteRequest_function(miItem, 조회완료여부);

		}

		@Override
		protected void onCancelled() {

		}
	}
}
