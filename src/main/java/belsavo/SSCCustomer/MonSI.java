/*
 * Shows details for a monitored site picked from a spinner filled from the local database. Picking
 * an entry sends its code to the customer server, reads the site record back as XML, shows its
 * name and opening date, then requests that site's users and lists them. Two AsyncTasks chain the
 * requests: GO_MonInfo hands its records to List_ASSeting on the UI thread, which starts GO_User
 * with the first record's management number, and GO_User hands its list to user_finish_function.
 * Both requests read the system code from the "SSCCustomer" preferences, and the fields
 * SearchMoncode, dialog, MonItem and UserItem are shared between the UI callbacks and the tasks.
 */
package belsavo.SSCCustomer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MonSI extends Activity {
	/**
	 * Code of the entry last picked in the spinner; empty until the first pick, and GO_MonInfo
	 * reads it on its background thread when it builds the request URL.
	 */
	String SearchMoncode="";
	// 관제정보 조회
	ProgressDialog dialog;													//관제자료 가져올 동안 팝업창 활성화
	/**
	 * Site records from the latest GO_MonInfo run, replaced as a whole by List_ASSeting; only the
	 * first record is ever displayed.
	 */
	ArrayList<Mon_Item> MonItem;
	/**
	 * Spinner entries in display order, so a spinner position indexes this list directly.
	 */
	ArrayList<CodeData> monitems;
	/**
	 * User rows last handed to user_finish_function; the list adapter holds this same list, not a
	 * copy.
	 */
	ArrayList<user_Item> UserItem;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	// Any failure while building the screen is only logged, leaving the activity open with
    	// whatever was set up before the exception.
    	try{
    		super.onCreate(savedInstanceState);
    		setContentView(R.layout.monsi);
    		List_ListSetting();
    	}catch(Exception ex){
    		Log.v("NeoCustomer","MonSI onCreate Exception : "+ex.toString());
    	}
    }
	@Override
	protected void onStart(){
		super.onStart();
		Log.e("NeoCustomer","MonSI onStart()");
	}	
	@Override
	protected void onResume(){
		super.onResume();
		Log.e("NeoCustomer","MonSI onResume()");
	}
	@Override
	protected void onPause(){
		super.onPause();
		Log.e("NeoCustomer","MonSI onPause()");
	}	
	@Override
	protected void onStop(){
		super.onStop();
		Log.e("NeoCustomer","MonSI onStop()");
	}
	@Override
	protected void onRestart(){
		super.onRestart();
		Log.e("NeoCustomer","MonSI onRestart()");
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		Log.e("NeoCustomer","MonSI onDestroy()");
	}
//----------------------------------------------------------------------------- 조회 대기 팝업창
	private void DialogProgress(){
 		// Indeterminate dialog with no title, kept in the field so List_ASSeting and
 		// user_finish_function can dismiss it later.
 		dialog = ProgressDialog.show(MonSI.this, "", "잠시만 기다려 주세요 ...", true);
	}
	
//=============================================================================== 관제목록 리스트
	private void List_ListSetting(){
		try{
	        monitems = new ArrayList<CodeData>();
	        ArrayList<String> monitemsst = new ArrayList<String>();
	        DBAdapter mDBAdapter = new DBAdapter(getApplicationContext());
	        try{
	        	mDBAdapter.open();
	        	Cursor cursor = mDBAdapter.getAllEntries();
	        	if(cursor != null){
	        		// The loop walks exactly getCount rows from the first, so entry i of monitems
	        		// and name i of monitemsst come from the same row, and CodeData also receives
	        		// i as its first value.
	        		cursor.moveToFirst(); 
		        	for(int i=0;i<cursor.getCount();i++){
		        		CodeData code = new CodeData(i,cursor.getString(cursor.getColumnIndex("monnum")),
		        				cursor.getString(cursor.getColumnIndex("monname"))); 
		        		monitems.add(code);
		        		monitemsst.add(cursor.getString(cursor.getColumnIndex("monname")));
		            	cursor.moveToNext();
		        	} 		        	
	        	}
	            cursor.close();
	            mDBAdapter.close();
	        }
	        catch (Exception e) { 
	            // After any failure in this block the spinner below is still built, from the rows
	            // read so far, possibly none.
	            Log.d("NeoCustomer","MonSIList_ListSetting Exception : "+e); 
	        }
	        finally { 			        	
	           Log.d("NeoCustomer","MonSI List_ListSetting finally"); 
	        }
	        Spinner S_CodeSearch=(Spinner) findViewById(R.id.moncust_spinn);
	        S_CodeSearch.setPrompt("검색할 장소를 선택하세요.");
	        SpinnerAdapter adapter=new SpinnerAdapter(this,android.R.layout.simple_spinner_item,monitemsst);
	        S_CodeSearch.setAdapter(adapter);
	        // With SearchMoncode still empty this picks the first entry unless some entry's code
	        // is itself empty; the selection is set before the listener below is registered.
	        S_CodeSearch.setSelection(ReturnCodeInt(SearchMoncode,monitems));
	        S_CodeSearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view,
	                        int position, long id) {
	                 try{
		                 // The position indexes monitems because both lists were filled in the
		                 // same loop; every selection stores the code and starts a new GO_MonInfo
		                 // instance.
		                 SearchMoncode = monitems.get(position).getCode();
		     			Log.v("NeoCustomer","선택 관제번호 : "+monitems.get(position).getCode());
		     			Log.v("NeoCustomer","선택 관제상호 : "+monitems.get(position).getCodeName());
		     			new GO_MonInfo().execute();
	        		}catch(Exception ex){
	        			Log.d("NeoCustomer","onItemSelected Exception : "+ex);
	        		}     							
	            }     
	            @Override
	            public void onNothingSelected(AdapterView<?> arg0) {
	            } 
	        });

		}catch(Exception ex){
			Log.v("NeoCustomer","MonSI List_ListSetting Exception : "+ex.toString());
		}
		
	}	

	//---------------------------------------------------------- GO_MonInfo 관제정보 받아오기
	public class GO_MonInfo extends AsyncTask<String, Integer, Long> {
		/**
		 * Becomes true once a diffgram element is seen, which lets List_ASSeting tell an empty
		 * answer from a failed request.
		 */
		boolean 조회완료여부;
		/**
		 * Task-local list, separate from the activity field of the same name until List_ASSeting
		 * assigns it there.
		 */
		ArrayList<Mon_Item> MonItem;
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work, so the dialog is showing while the
			// request is made; List_ASSeting dismisses it.
			조회완료여부=false;
			MonItem = new ArrayList<Mon_Item>();			
			super.onPreExecute();
			DialogProgress();
		}

		@Override
		protected Long doInBackground(String... arg0) {
			InputStream in = null;
			try {
	            String 시스템코드 = null;
	    		SharedPreferences cookiepref = getSharedPreferences("SSCCustomer", MODE_PRIVATE); 
	    		// With no saved code the request is sent with an empty syscode.
	    		시스템코드 = cookiepref.getString("PSyscode", "");
	                        
	            String pageurl = getString(R.string.customerpage);
	            String targeturl = pageurl+"/search_monbasicinfo?syscode="+시스템코드;
	            // Only the monitoring number is URL-encoded; the system code is appended as
	            // stored.
	            targeturl += "&monnum="+URLEncoder.encode(SearchMoncode);
	            Log.v("NeoCustomer", "MonSI GO_MonInfo m_sConnectUrl : " + targeturl);
	        	//-------------------------------------------------------------------------- search 조회 XML Parser 부분

		        String tagName = "";
	        	XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
	        	parserCreator.setNamespaceAware(true);
	        	XmlPullParser xmlParser = parserCreator.newPullParser();
	        	in = new URL(targeturl).openStream();
	        	xmlParser.setInput(in, "utf-8");
	        	
	        	int parserEvent = xmlParser.getEventType();
		        String strString = "";
		        String str관리번호 = "";
		        String str관제상호 = "";
		        String str개통일자 = "";

		        // True only between the start and end of a 리턴관제마스터 element, so text in elements
		        // outside a record is ignored.
		        boolean inInsideTag = false;
		        
				while (parserEvent != XmlPullParser.END_DOCUMENT)
				{
					switch (parserEvent) 
					{
						case XmlPullParser.START_TAG: 
							tagName = xmlParser.getName();
							if(tagName.compareTo("diffgram") == 0) 조회완료여부=true;
							if(tagName.equals("리턴관제마스터")) {
								inInsideTag = true;
								// Values are reset at each record start so one record never
								// inherits fields from the previous one.
								str관리번호 ="";
								str관제상호 ="";     
								str개통일자 = "";
							}
							break;

						case XmlPullParser.TEXT:
							strString = xmlParser.getText();
							if(inInsideTag)
							{
								// tagName still holds the last opened element, so text goes to the
								// field named by the element it sits in; 개통일자 keeps only its first
								// 10 characters, and shorter text throws, which the catch treats
								// as a failed lookup.
								if(tagName.compareTo("관제관리번호") == 0 ) str관리번호 =  strString;	
								else if(tagName.compareTo("관제상호") == 0 ) str관제상호 =  strString;	
								else if(tagName.compareTo("개통일자") == 0 ) str개통일자 =  strString.substring(0,10);	
							}
							break;

						case XmlPullParser.END_TAG:
							tagName = xmlParser.getName();
							if(tagName.equals("리턴관제마스터"))
							{
								// A record is added only at its closing tag, with whatever fields
								// were gathered since its start; missing elements stay empty
								// strings.
								Mon_Item item = new Mon_Item(str관리번호,str관제상호,str개통일자);
								MonItem.add(item) ;
								inInsideTag = false;
							}
							else {
								// Clearing the name after any other end tag stops the whitespace
								// text between elements, which the pull parser reports as TEXT,
								// from overwriting the field just read.
								tagName = "태그종료";
							}
							break;
					}	
					parserEvent = xmlParser.next();
				}
			}
			catch (Exception e){
                // Network and parse failures count as a failed lookup, even after diffgram, so
                // List_ASSeting reports the network error.
                Log.d("NeoCustomer","GO_MonInfo doInBackground Exception : "+e);
                조회완료여부=false;
                MonItem.clear();
			} finally {
				// Closes the response stream whether parsing finished or failed.
				ServerUtilities.CloseStream(in);
			}
			// The value is not used; onPostExecute reads the task's own fields instead.
			return 1L;
		}

		@Override
		protected void onPostExecute(Long result) {
			// Runs on the UI thread, so List_ASSeting may touch views directly.
			List_ASSeting(MonItem,조회완료여부);
		}

		@Override
		protected void onCancelled() {}

		@Override 
		protected void onProgressUpdate(Integer... values) {}
	}
	public void List_ASSeting(ArrayList<Mon_Item> MonItem1,boolean 조회완료여부) {
		MonItem = MonItem1;
		dialog.dismiss();
		if (MonItem.size()==0){
			// No records plus a diffgram means the server answered with nothing; no diffgram means
			// the request or parse failed.
			if (조회완료여부) {
				Toast.makeText(MonSI.this, "검색건이 없습니다.", Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(MonSI.this, "네트워크 오류로 검색되지 않았습니다. 다시 조회해 보세요", Toast.LENGTH_SHORT).show();
			}
		}
		else {
			TextView m_sText = (TextView)findViewById(R.id.T고객명);
			// Only the first record fills the name and opening-date views, even when the server
			// returns several.
			m_sText.setText(MonItem.get(0).mi_관제상호);
			m_sText = (TextView)findViewById(R.id.T가입일자);
			m_sText.setText(MonItem.get(0).mi_개통일자);
	        // Chains the user lookup with the first record's management number; the dialog is
	        // already dismissed, so users load without it.
	        new GO_User().execute(MonItem.get(0).mi_관제관리번호);    		
		}
	}

	//---------------------------------------------------------- GO_User 사용자정보 받아오기
	private class GO_User extends AsyncTask<String, Integer, Long> {
		/**
		 * Filled on the background thread and read only in onPostExecute, after doInBackground has
		 * returned.
		 */
		ArrayList<user_Item> miItem;
		@Override
		protected void onPreExecute() {
			miItem = new ArrayList<user_Item>() ;			
			super.onPreExecute();
		}

		@Override 
		protected Long doInBackground(String... arg0) {
	    	String 시스템코드 = null;
            String tagName = "";
            InputStream in = null;
            try {
		    		SharedPreferences cookiepref = getSharedPreferences("SSCCustomer", MODE_PRIVATE); 
		    		// Same preference and empty default as GO_MonInfo, so both requests carry the
		    		// same system code.
		    		시스템코드 = cookiepref.getString("PSyscode", "");
                        
		            String pageurl = getString(R.string.customerpage);
		            String targeturl = pageurl+"/search_mon_user?syscode="+시스템코드;
		            // The monitoring number is the one of the site record that List_ASSeting passed.
		            targeturl += "&monnum="+URLEncoder.encode(arg0[0]);
		            Log.v("NeoCustomer", "m_sConnectUrl : " + targeturl);
		        	//-------------------------------------------------------------------------- search 조회 XML Parser 부분
		        	XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
		        	parserCreator.setNamespaceAware(true);
		        	XmlPullParser xmlParser = parserCreator.newPullParser();
		        	in = new URL(targeturl).openStream();
		        	xmlParser.setInput(in, "utf-8");
		        		
		        	int parserEvent = xmlParser.getEventType();
			        String str등록번호 = "";
			        String str사용자명 = "";
					String str휴대전화 ="";
					String str계약서와관계 ="";
					String str직급 ="";
					String str비고 ="";
			        // True only inside a 리턴유저마스터 element, as inInsideTag is for site records.
			        boolean inItemTag = false;
					while (parserEvent != XmlPullParser.END_DOCUMENT)
					{
						switch (parserEvent) 
						{
						case XmlPullParser.START_TAG: 
							tagName = xmlParser.getName();	
							if(tagName.equals("리턴유저마스터")){
								str등록번호 = "";
								str사용자명 = "";
								str휴대전화 ="";
								str계약서와관계 ="";
								str직급 ="";
								str비고 ="";
								// All six values are reset at each record start so a missing
								// element yields an empty string, not the previous user's value.
								inItemTag = true;
							}
							break;													 
						case XmlPullParser.TEXT:
							String strString = xmlParser.getText();
							if(inItemTag)
							{
								// Values are trimmed here, unlike in GO_MonInfo; the 계약자와관계
								// element is stored in str계약서와관계.
								if(tagName.compareTo("등록번호") == 0) str등록번호 = strString.trim();
								else if(tagName.compareTo("사용자명") == 0) str사용자명 = strString.trim();
								else if(tagName.compareTo("휴대전화") == 0) str휴대전화 = strString.trim();
								else if(tagName.compareTo("계약자와관계") == 0) str계약서와관계 = strString.trim();
								else if(tagName.compareTo("직급") == 0) str직급 = strString.trim();
								else if(tagName.compareTo("비고") == 0) str비고 = strString.trim();
							}
							break;
						case XmlPullParser.END_TAG:
							tagName = xmlParser.getName();
							if(tagName.equals("리턴유저마스터"))
							{
								// Argument order matches user_Item, so the registration number
								// ends up in mi_chu1 and the user name in mi_chu2.
								user_Item miItem1 = new user_Item(str등록번호,str사용자명,str휴대전화,str계약서와관계,str직급,str비고);
								miItem.add(miItem1) ;
								inItemTag = false;
							}
							else {
								// Same reason as in GO_MonInfo: whitespace after a closed element
								// must not overwrite its field.
								tagName = "태그종료";
							}
							break;
						}	
						parserEvent = xmlParser.next();
					}
				} catch (Exception e){
                    // Users parsed before the failure are still shown.
                    Log.d("NeoCustomer","GO_User doInBackground Exception : "+e);
				} finally {
					ServerUtilities.CloseStream(in);
				}
	        return 1L;
		}

		@Override
		protected void onPostExecute(Long result) {
			// Passes whatever was parsed, an empty list when the request failed at once.
			user_finish_function(miItem);
		}

		@Override
		protected void onCancelled() {}

		@Override
		protected void onProgressUpdate(Integer... values) {}
	}
	public void user_finish_function(ArrayList<user_Item> miItem1)
	{	try{
			UserItem = miItem1 ;  
			// The adapter and UserItem share one list, so changes to UserItem show after the
			// ListView is refreshed.
			user_ListAdapter adapter = new user_ListAdapter(MonSI.this, R.layout.list_user, UserItem);
			ListView listview = (ListView) findViewById(R.id.userInfo);
			listview.setAdapter(adapter);
			// Second dismissal of the same dialog; List_ASSeting already dismissed it before
			// starting this task.
			dialog.dismiss();
		}catch(Exception ex){
			// A failure here, such as a missing view, leaves the previous list in place and is
			// only logged.
			Log.d("NeoCustomer","GO_User user_finish_function Exception : "+ex);
		}

	}
	//----------------------------------------------------------  user_ListAdapter (ListView 기준)
	class user_ListAdapter extends BaseAdapter {
		Context maincon;
		LayoutInflater Inflater;
		ArrayList<user_Item> miItem;			// 자료스크로 1라인분을 저장하고 있는 클래스배열 
		int layout;
		 
		public user_ListAdapter(Context context, int alayout, ArrayList<user_Item> aarSrc) {
			maincon = context;
			// Inflater is fetched once so getView does not look it up for every row.
			Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			miItem = aarSrc;
			layout = alayout;
		}

		public int getCount() {
			return miItem.size();									// 배열로 가지고있는 자료스크의 카운트를 반환
		}

		public String getItem1(int position) {
			return miItem.get(position).mi_chu1;					// positon번째 배열의 항목1을 문자열로 반환
		}

		public Object getItem2(int position) {
			return miItem.get(position).mi_chu2;					// positon번째 배열의 항목2를 반환
		}

		public String getItem3(int position) {
			return miItem.get(position).mi_chu3;					// positon번째 배열의 항목3을 문자열로 반환
		}
		public String getItem4(int position) {
			return miItem.get(position).mi_chu4;					// positon번째 배열의 항목4를 문자열로 반환
		}
		public String getItem5(int position) {
			return miItem.get(position).mi_chu5;					// positon번째 배열의 항목5를 문자열로 반환
		}

		public long getItemId(int position) {
			return position;										// 지금은 데이터베이스가 없기 때문에 position을 반환함
		}
	
		public Object getItem(int position) {
			// getItem returns the registration number string, not the row object.
			return miItem.get(position).mi_chu1;			
		}

		public View getView(int position, View convertView, ViewGroup parent) {				 // 리스트뷰 항목이 화면에 표시될때마다 어뎁터에서 호출됨
	        try{
				// Reuses the recycled row when given; inflating with attachToRoot false lets the
				// ListView attach the row itself.
				if (convertView == null)
					convertView = Inflater.inflate(layout, parent, false);
								
				TextView featureText1 = (TextView) convertView.findViewById(R.id.T순번);				//	리스트뷰의 ID를 줘서 뷰를 가져옴
				// Only the first three values of each user (registration number, name, mobile
				// phone) appear in a row.
				featureText1.setText(miItem.get(position).mi_chu1);
				TextView featureText2 = (TextView) convertView.findViewById(R.id.T사용자명);
				featureText2.setText(miItem.get(position).mi_chu2);
				TextView featureText3 = (TextView) convertView.findViewById(R.id.T휴대전화);
				featureText3.setText(miItem.get(position).mi_chu3);
			}catch(Exception ex){
                Log.d("NeoCustomer","GO_User getView Exception : "+ex);
	        }
			return convertView;
		}
	}
	
	/**
	 * Returns the index of the first entry whose code equals code, or 0 when nothing matches or
	 * code is null. For example, with codes "A","B", "B" gives 1 and "C" gives 0.
	 */
	private int ReturnCodeInt (String code,ArrayList<CodeData> items){ //코드번호로 숫자값 반환 하는 함수
        int cnt = items.size();
        int index=0;
        if(code==null) code="";
        for(int j = 0; j<cnt;j++){
        	// Compares against the code field of each CodeData directly; the loop stops at the
        	// first match.
        	if(code.equals(items.get(j).code)){
        		index=j;
        		break;
        	}
        }
        Log.v("NeoCustomer","ReturnCodeInt : "+index);
        return index;
    }

//==============================================================================관제정보
	//---------------------------------------------------------- Mon_Item
	class Mon_Item
	{
		/**
		 * Values of one 리턴관제마스터 element, with 개통일자 already cut to its first 10 characters.
		 */
		String mi_관제관리번호;
		String mi_관제상호;															
		String mi_개통일자;
		Mon_Item(String 관제관리번호, String 관제상호, String 개통일자){
			mi_관제관리번호 = 관제관리번호;
			mi_관제상호 = 관제상호;
			mi_개통일자 = 개통일자;
		}
	}
//=============================================================================== (User 사용자) Class
	class user_Item{
		/**
		 * Hold the six constructor arguments in order, from 등록번호 in mi_chu1 to 비고 in mi_chu6.
		 */
		String mi_chu1;
		String mi_chu2;
		String mi_chu3;															
		String mi_chu4;
		String mi_chu5;
		String mi_chu6;
		user_Item(String 등록번호, String 사용자명, String 휴대전화, String 계약자와관계, String 직급, String 비고){
			mi_chu1 = 등록번호;
			mi_chu2 = 사용자명;
			mi_chu3 = 휴대전화;
			mi_chu4 = 계약자와관계;
			mi_chu5 = 직급;
			mi_chu6 = 비고;
		}
	}
}
