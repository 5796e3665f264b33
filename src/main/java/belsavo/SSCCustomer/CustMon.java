/*
 * Lets the user pick one monitored site from a list fetched from the server and shows that site in
 * three tabs. Each onResume clears 로딩여부, refreshes the global user item through DBAdapter and
 * starts GO_MonData. GO_MonData downloads and parses the list off the UI thread, then hands it to
 * MonData_function on the UI thread. MonData_function fills the spinner, preselects the site from
 * the custnumber extra, stores its code as PMonNum and creates the tabs once. Later spinner
 * changes update PMonNum and re-run onResume on the visible tab's activity.
 */
package belsavo.SSCCustomer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CustMon extends TabActivity{
	TabHost tabHost;
	ProgressDialog dialog;
	
	/**
	 * This is false until the first spinner selection callback after a resume has run, which lets
	 * the listener skip refreshing a tab on that first call.
	 */
	boolean 로딩여부;

	/**
	 * Items from the last fetch; monitems holds the same entries as CodeData, in the same order as
	 * the spinner rows.
	 */
	ArrayList<MonData_Item> MonItem;
	ArrayList<CodeData> monitems;

	String SearchMoncode = "";

	View.OnClickListener mClickListener = new View.OnClickListener(){
        public void onClick(View v)
        {
	        Log.e("NeoCustomer", "CustMon Button.OnClickListener");
            Intent intent1 = new Intent(getApplication(), Home.class);
            startActivity(intent1);
	        finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
		Log.e("NeoCustomer", "CustMon onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custmon);

		SearchMoncode = getIntent().getStringExtra("custnumber");
    }

	@Override
	protected void onStart()
	{
		super.onStart();
		Log.e("NeoCustomer", "CustMon onStart()");

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.e("NeoCustomer", "CustMon onResume()");
		
		// This is reset on every resume so the selection fired for the new adapter does not
		// refresh a tab.
		로딩여부 = false;

		try {
			DBAdapter dbadapter = new DBAdapter(getApplicationContext());
			dbadapter.open();
			dbadapter.setGlobalUserItem();
			dbadapter.close();
		}catch(Exception e) {
			Log.d("NeoCustomer", "CustMon onResume error: " + e.toString());
		};

		// The list is refetched on every resume, including when returning from another screen.
		new GO_MonData().execute();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Log.e("NeoCustomer", "CustMon onPause()");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Log.e("NeoCustomer", "CustMon onStop()");

	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		Log.e("NeoCustomer", "CustMon onRestart()");
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.e("NeoCustomer", "CustMon onDestroy()");
	}


	private void TabAdd(){
		tabHost = getTabHost();

		Intent intent = new Intent(this, MonSI.class);
		tabHost.addTab(tabHost.newTabSpec("Tab01").setIndicator("가입정보", getResources().getDrawable(R.drawable.user))
								.setContent(intent));

		intent = new Intent(this, MonSinho.class);
		tabHost.addTab(tabHost.newTabSpec("Tab02").setIndicator("신호내역", getResources().getDrawable(R.drawable.list))
                                .setContent(intent));


		intent = new Intent(this, MonDVR.class);
		tabHost.addTab(tabHost.newTabSpec("Tab03").setIndicator("DVR", getResources().getDrawable(R.drawable.dvr))
                                .setContent(intent));


		for(int i=0; i<tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 110;
		}

		View ImgHome = findViewById(R.id.img_home);
		ImgHome.setOnClickListener(mClickListener);

	}

	   
	private class GO_MonData extends AsyncTask<String, Integer, Long>
	{
		/**
		 * Created in onPreExecute, filled in doInBackground and read in onPostExecute; AsyncTask
		 * runs these three steps in that order.
		 */
		ArrayList<MonData_Item> miItem;
		/**
		 * This becomes true once a diffgram tag is seen, which tells an empty but complete reply
		 * apart from a failed one.
		 */
		boolean 조회완료여부 = false;

   	 	protected void onPreExecute()  {
   			miItem = new ArrayList<MonData_Item>();
			super.onPreExecute();
		}

		protected void onProgressUpdate(Integer... a)  { }

	    protected Long doInBackground(String... timer) 
		{
			String 관제번호 = "";
			String 관제상호 = "";

	        String m_sConnectUrl = "";
	        XmlPullParserFactory factory = null;
	        String tagname = "";
	        InputStream in = null;

			try {
		        SharedPreferences PData = getSharedPreferences("SSCCustomer", Activity.MODE_PRIVATE);
		        String SysCode =  PData.getString("PSyscode","");

				// monnum and phonecode are trimmed, phonecode is URL-encoded; syscode is appended as
				// stored.
				m_sConnectUrl = getString(R.string.customerpage) +  "/moncustsearch?syscode=" + SysCode;
				m_sConnectUrl += "&monnum=" + PData.getString("PMonNumAll","").trim();
				m_sConnectUrl += "&phonecode=" + URLEncoder.encode(PData.getString("PPhonenum","").trim());


		        Log.v("NeoCustomer", "CustMon GO_MonData m_sConnectUrl : " + m_sConnectUrl); 

		   		factory = XmlPullParserFactory.newInstance();
	            factory.setNamespaceAware(true);
	            XmlPullParser xpp = factory.newPullParser();
	            in = new URL(m_sConnectUrl).openStream();
	            xpp.setInput(in, "utf-8");
	            int eventType = xpp.getEventType();

	            boolean isItemTag = false;

	            // The reply is read as a stream: each 리턴관제마스터 element becomes one item, built from
	            // the text of its 관제관리번호 and 관제상호 children.
	            while (eventType != XmlPullParser.END_DOCUMENT) {
		            switch(eventType)
		            {
			            case XmlPullParser.START_DOCUMENT:
			               break;

			            case XmlPullParser.START_TAG:
				            	tagname = xpp.getName();

				            	if(tagname.compareTo("diffgram") == 0) 조회완료여부 = true;

				            	if (tagname.equals("리턴관제마스터")) {
						            	isItemTag = true;
						       
					            	    // Clearing the fields for each element keeps a missing
					            	    // child from inheriting the previous site's value.
					            	    관제번호 = "";
					            	    관제상호 = "";
				            	}
				                break;

				        	case XmlPullParser.END_TAG:
					   				tagname = xpp.getName();
					                if (tagname.equals("리턴관제마스터")) {
					                	MonData_Item item = new MonData_Item(관제번호,관제상호);

					                	miItem.add(item);

					                	isItemTag = false;
					                }else{
				                       // Overwriting tagname after any other closing tag stops the
				                       // whitespace text between elements from replacing the last
				                       // field read.
				                       tagname = "태그종료";
				        			}
					       			break;

				   			case XmlPullParser.TEXT:
				       				if(isItemTag) {
				            				// Text counts only inside an item and only under the
				            				// most recently opened tag, so 관제관리번호 A followed by
				            				// 관제상호 B yields the item (A, B).
				            				if(tagname.compareTo("관제관리번호")==0) {
				            					관제번호 = xpp.getText().trim();
				            				}else 
												if(tagname.compareTo("관제상호") == 0) {
				            						관제상호 = xpp.getText().trim();
				            					}
					                }
					       			break;
		            	} 
                                       
			            eventType = xpp.next();
	            }
	        } catch(Exception e) {
					Log.v("NeoCustomer", "GO_CodeSet Exception : " + e.toString());
					// Any failure discards partial results and marks the query incomplete, so
					// MonData_function reports a network error instead of no results.
					조회완료여부 = false;
					miItem.clear();
	        } finally {
	        	// The server stream is closed whether parsing ended normally or failed.
	        	ServerUtilities.CloseStream(in);
	        }

	    	return 1L;
	    }

		// 2) '취소'버튼을 눌렀을 경우이다. 
	    protected void onCancelled() {
	    	
	    }

	    // 3) 백그라운드 작업이 끝난뒤 UI작업을 진행한다.      
	    protected void onPostExecute(Long a)
	    {
	    		// This runs on the UI thread, so MonData_function may touch views.
	    		MonData_function(miItem, 조회완료여부);
	    }

	}

	/**
	 * The tabs are created in the finally block, so they are built after PMonNum is written, even
	 * when the list is empty or filling the spinner threw.
	 */
	public void MonData_function(ArrayList<MonData_Item> miItem, boolean 조회완료여부)
	{
		try {
			// An empty list shows the no-results message only when the reply reached a diffgram
			// tag, and the network-error message otherwise; the spinner is still rebuilt, but
			// empty.
			if(miItem.size() == 0) {
				if(조회완료여부) {
					Toast.makeText(this, "검색건이 없습니다.", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, "네트워크 오류로 검색되지 않았습니다. 다시 조회해 보세요", Toast.LENGTH_SHORT).show();
				}
			}

			MonItem = miItem;

	  		int size = miItem.size();
			monitems = new ArrayList<CodeData>();
			
			ArrayList<String> codes = new ArrayList<String>();
			// The spinner labels and the code list are built side by side, so spinner row i maps
			// to monitems.get(i).
			for(int i=0; i<size; i++) {
				CodeData citem = new CodeData(i, miItem.get(i).monnum, miItem.get(i).monname);
				monitems.add(citem);
				
				codes.add( miItem.get(i).monname );
			}

			Spinner moncust_spinn = (Spinner)findViewById(R.id.moncust_spinn);
			moncust_spinn.setPrompt("검색할 옵션을 선택하세요.");

			SpinnerAdapter spin_adapter = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, codes);
																
			moncust_spinn.setAdapter(spin_adapter);

			// This falls back to row 0 when the requested code is not in the list.
			int position = ReturnCodeInt(SearchMoncode, monitems); 

			moncust_spinn.setSelection(position);
			
			SharedPreferences PData = getSharedPreferences("SSCCustomer", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = PData.edit();
			// With an empty list the stored site is cleared, so the tabs show no earlier site.
			editor.putString("PMonNum", monitems.size() == 0 ? "" : monitems.get(position).getCode());
			editor.commit();
			
			// The first callback after each resume finds 로딩여부 false and only stores the code;
			// later callbacks also refresh the visible tab.
			moncust_spinn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?>adapterView, View v, int position, long id) {
				try {
					Log.v("NeoCustomer", "SearchMoncode : " + SearchMoncode);
					
					SearchMoncode = monitems.get(position).getCode();

					SharedPreferences PData = getSharedPreferences("SSCCustomer", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = PData.edit();
					editor.putString("PMonNum", monitems.get(position).getCode());
					editor.commit();

					Log.v("NeoCustomer", "선택차량 코드2 : " + monitems.get(position).getCode());
					Log.v("NeoCustomer", "선택차량 코드명2 : " + monitems.get(position).getCodeName());
					Log.v("NeoCustomer", "로딩여부 : " + 로딩여부);

					// This re-runs onResume on the activity inside the current tab so that it
					// reloads with the new PMonNum.
					if(로딩여부) {
						// 현재 선택된 탭의 화면을 다시 조회한다
						int current = tabHost.getCurrentTab();
						switch(current)
						{
							case 0: //가입정보
							      ((MonSI) getCurrentActivity()).onResume();
								  break;
							case 1: //신호내역
							      ((MonSinho) getCurrentActivity()).onResume();
								  break;
							case 2: //DVR
									((MonDVR) getCurrentActivity()).onResume();
								  break;
							case 3: //리모트
									((MonRemote) getCurrentActivity()).onResume();
								  break;
						}
					}
							
					// The flag is set after the check, so only the first callback per resume skips
					// the refresh.
					로딩여부 = true;

				} catch(Exception e) {
					Log.d("NeoCustomer", "onItemSelected Exception : " + e);
				}
				
			}
			   public void onNothingSelected(AdapterView<?> arg0) { 
			    }
				});
		}catch(Exception e) {
			Log.v("NeoCustomer", "ListAddManage Exception : " + e.toString());
		}finally{
			//탭그룹 생성
			if(tabHost == null) TabAdd();
		}
	}


	/**
	 * Returns the index of the first entry whose code equals the given one, or 0 when none match;
	 * for code B in A, B, C it returns 1.
	 */
	private int ReturnCodeInt(String code, ArrayList<CodeData> items)
	{
        int returnposition=0;
        int size = items.size();

		// A null code is matched as an empty code instead of throwing in equals.
		if(code == null) code = "";
		for (int i=0; i<size; i++) {
			if(code.equals(items.get(i).code)) {
					  returnposition = i;
					  break;
			}
		}

        Log.v("NeoCustomer", "ReturnCodeInt : " + returnposition);

        return returnposition;
	}

	/**
	 * A plain pair of site number and site name parsed from one reply element.
	 */
	class MonData_Item{
    	String monnum;
    	String monname;

    	MonData_Item(String monnum, String monname)
    	{
			this.monnum = monnum;
	   		this.monname = monname;
    	}
 
	}


}
