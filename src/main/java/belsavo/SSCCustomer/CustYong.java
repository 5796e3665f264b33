/*
 * Shows one customer's account screens. On creation, a background task fetches the customer list
 * as XML from the server, using the system code, account numbers and phone number kept in the
 * "SSCCustomer" shared preferences. When the task finishes, the names fill a spinner and the
 * chosen customer's code is written back to those preferences as PYongNum. Only after that first
 * load are the three tabs and the home button set up. Each later spinner choice rewrites PYongNum
 * and calls onResume on the visible tab's activity, so that it runs again against the new code.
 */
package belsavo.SSCCustomer;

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

public class CustYong extends TabActivity {
	ArrayList<YongData_Item> YongItem;

	/**
	 * Code of the customer last chosen in the spinner. ReturnCodeInt looks it up to decide which
	 * row to select after a load, and falls back to row 0 when nothing matches.
	 */
	String SearchYongcode = "";
	TabHost tabHost;

	ProgressDialog dialog;
	/**
	 * Stays false until the first spinner selection event has been handled, so that event only
	 * stores the code and does not refresh a tab.
	 */
	boolean 로딩여부;

	ArrayList<CodeData> yongitems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** Set the content view.*/
		setContentView(R.layout.custyong);
		// The tabs are not created here; YongData_function adds them once the list has been
		// loaded.
		new GO_YongData().execute();
	}

	private void TabAdd()
	{
		tabHost = getTabHost();

		tabHost.addTab(tabHost.newTabSpec("Tab01")
				.setIndicator("가입정보",getResources().getDrawable(R.drawable.user))
				.setContent(new Intent(this, YongSI.class)));

		tabHost.addTab(tabHost.newTabSpec("Tab02")
				.setIndicator("청구내역",getResources().getDrawable(R.drawable.list))
				.setContent(new Intent(this, YongCharge.class)));

		tabHost.addTab(tabHost.newTabSpec("Tab03")
				.setIndicator("계산서",getResources().getDrawable(R.drawable.power))
				.setContent(new Intent(this, YongTax.class)));

		// Sets every tab indicator to 110 pixels high; it runs after all three tabs exist, so it
		// covers each of them.
		for(int i=0; i<tabHost.getTabWidget().getChildCount();i++)
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 110;

		findViewById(R.id.img_home).setOnClickListener(mClickListener);
	}

	View.OnClickListener mClickListener = new View.OnClickListener(){
		public void onClick(View v)
		{
			// Opens the Home screen and finishes this activity, removing it from the back stack.
			startActivity(new Intent(getApplication(), Home.class));
			finish();
		}
	};

	/**
	 * Loads the customer list in the background. On any exception it still returns, and
	 * onPostExecute receives an empty list reported as a network error.
	 */
	private class GO_YongData extends AsyncTask<String, Integer, Long> {
		/**
		 * Becomes true once a diffgram element is seen, which tells an empty reply apart from a
		 * failed request.
		 */
		boolean 조회완료여부 = false;
		ArrayList<YongData_Item> miItem;

		@Override
		protected void onPreExecute() {
			miItem = new ArrayList<YongData_Item>();
			super.onPreExecute();
		}

		@Override
		protected Long doInBackground(String... params) {
			XmlPullParserFactory factory;
			XmlPullParser parser;
			String m_sConnectUrl;
			InputStream in = null;
			try {

				SharedPreferences pref = getSharedPreferences("SSCCustomer", MODE_PRIVATE);
				String Syscode = pref.getString("PSyscode", "");

				// The account-number list and the phone number are trimmed and URL-encoded before
				// being appended.
				m_sConnectUrl = getString(R.string.customerpage)+"/yongcustsearch?syscode=" + Syscode;
				m_sConnectUrl += "&yongnum="+URLEncoder.encode(pref.getString("PYongNumAll", "").trim());
				m_sConnectUrl += "&phonecode="+URLEncoder.encode(pref.getString("PPhonenum", "").trim());


				Log.v("NeoCustomer","CustYong GO_YongData m_sConnectUrl : "+m_sConnectUrl);
				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				parser = factory.newPullParser();
				URL Xmlurl = new URL(m_sConnectUrl);
				in = Xmlurl.openStream();
				parser.setInput(in, "utf-8");

				int parserEvent = parser.getEventType();

				// Remembers the most recent start tag, so a following TEXT event knows which field
				// its text belongs to.
				String targetName = "";
				String yongnum = "", yongname = "";

				boolean m_b획득아이템시작 = false;
				while (parserEvent != XmlPullParser.END_DOCUMENT) { 
					switch(parserEvent) 
					{
					case XmlPullParser.START_TAG:
						targetName = parser.getName(); 
						if(targetName.compareTo("diffgram") == 0)
						{
							조회완료여부 = true; 
						}
						else if (targetName.equals("리턴고객마스터"))
						{
							// Each 리턴고객마스터 element starts a new record, so the previous record's
							// values are cleared before its child tags are read.
							yongnum = "";
							yongname = "";
							m_b획득아이템시작 = true;
						}

						break;
					case XmlPullParser.END_TAG:
						// Any other closing tag sets targetName to 태그종료, so whitespace text
						// between elements is not taken as the value of the field that just
						// closed.
						targetName = parser.getName(); 

						if (targetName.equals("리턴고객마스터"))
						{
							// The record is added at its closing tag with whatever number and name
							// were captured; a field the reply lacks stays empty.
							YongData_Item item = new YongData_Item(yongnum, yongname);
							miItem.add(item);
							m_b획득아이템시작 = false;
						}
						else
							targetName = "태그종료";										

						break;
					case XmlPullParser.TEXT:
						// Text counts only inside a record and only under 고객번호 or 상호명; this case
						// then falls through to default, which just breaks.
						if(m_b획득아이템시작)
						{
							if(targetName.compareTo("고객번호") == 0)
								yongnum = parser.getText().trim();
							else if(targetName.compareTo("상호명") == 0)
								yongname = parser.getText().trim();
						}

					default :
						break;
					}
					parserEvent = parser.next(); 
				}
			} catch (Exception e) {  
				Log.v("NeoCustomer","GO_CodeSet Exception : "+e.toString());
				// Records already parsed are dropped as well, so no partial list reaches the
				// spinner.
				조회완료여부 = false;
				miItem.clear();
			} finally {
				ServerUtilities.CloseStream(in);
			}
			// onPostExecute does not read this value; the list and the flag reach it through
			// fields instead.
			return 1L;
		}

		@Override
		protected void onPostExecute(Long result) {
			YongData_function(miItem, 조회완료여부);
		}
		@Override
		protected void onProgressUpdate(Integer... values) {

		}
		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Takes the loaded list and the completed flag. An empty list shows "no results" when the
	 * server answered and a network-error message otherwise, and the spinner is still filled.
	 * Example: items with codes A1 and B2 and SearchYongcode B2 give two rows, with row 1 selected
	 * and PYongNum set to B2.
	 */
	public void YongData_function(ArrayList<YongData_Item> miItem, boolean 조회완료여부)
	{
		try{
			if(miItem.size() == 0)
			{
				if(조회완료여부)
					Toast.makeText(this, "검색건이 없습니다.", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this, "네트워크 오류로 검색되지 않았습니다. 다시 조회해 보세요", Toast.LENGTH_SHORT).show();
			}

			YongItem = miItem;

			int numberOfItem = YongItem.size();

			yongitems = new ArrayList<CodeData>();
			ArrayList<String> list = new ArrayList<String>();

			for (int loop = 0; loop < numberOfItem; loop++) {
				CodeData codedata = new CodeData(loop, YongItem.get(loop).yongnum, YongItem.get(loop).yongname);
				yongitems.add(codedata);
				list.add(YongItem.get(loop).yongname);
			}

			Spinner spin = (Spinner)findViewById(R.id.yongcust_spinn);
			spin.setPrompt("검색할 옵션을 선택하세요.");
			SpinnerAdapter adapter = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, list);
			spin.setAdapter(adapter);

			int iSelected = ReturnCodeInt(SearchYongcode, yongitems);
			// The selection is made before the listener is attached, and PYongNum is committed
			// here directly, so the tabs added in finally find a code already stored.
			spin.setSelection(iSelected);

			SharedPreferences prefGlobal = getSharedPreferences("SSCCustomer", MODE_PRIVATE);
			SharedPreferences.Editor ed = prefGlobal.edit();
			// With no customer the stored code is cleared, so the tabs show no earlier account.
			ed.putString("PYongNum", yongitems.size() == 0 ? "" : yongitems.get(iSelected).getCode());
			ed.commit();


			spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					try
					{
						Log.v("NeoCustomer","SearchYongcode : "+SearchYongcode);
						SearchYongcode = yongitems.get(position).getCode();

						SharedPreferences prefGlobal = getSharedPreferences("SSCCustomer", MODE_PRIVATE);
						SharedPreferences.Editor ed = prefGlobal.edit();
						// The code is committed before a tab is refreshed, so that tab's onResume
						// runs after the preference already holds the new value.
						ed.putString("PYongNum", yongitems.get(position).getCode());
						ed.commit();

						Log.v("NeoCustomer","선택차량 코드2 : "+yongitems.get(position).getCode());
						Log.v("NeoCustomer","선택차량 코드명2 : "+yongitems.get(position).getCodeName());


						Log.v("NeoCustomer","로딩여부 : "+로딩여부);
						if(로딩여부)
						{
							// Tab indexes follow the order TabAdd used: 0 is YongSI, 1 is
							// YongCharge and 2 is YongTax, and getCurrentActivity is cast to
							// match.
							int i = tabHost.getCurrentTab();
							switch(i)
							{
							case 0://가입정보
								((YongSI)getCurrentActivity()).onResume();
								break;
							case 1://청구내역
								((YongCharge)getCurrentActivity()).onResume();
								break;
							case 2://계산서
								((YongTax)getCurrentActivity()).onResume();
								break;
							}
						}
						로딩여부 = true;

					} catch (Exception e) {
						Log.d("NeoCustomer","onItemSelected Exception : "+e);
					} 
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

		}catch(Exception e){
			Log.v("NeoCustomer","ListAddManage Exception : "+e.toString());
		}finally{
			// Runs whether or not filling the spinner failed; the null check stops the tabs from
			// being added twice if this method is called again.
			if(tabHost == null)
				TabAdd();
		}
	}
	/**
	 * Returns the index of the first item whose code equals searchcode, or 0 when none does.
	 * Example: with codes A1, B2 and C3, searchcode B2 returns 1 and D4 returns 0.
	 */
	private int ReturnCodeInt(String searchcode, ArrayList<CodeData> items) {
		int coderesult = 0;
		int numberOfItem = items.size();
		for (int loop = 0; loop < numberOfItem; loop++) {
			if(searchcode.equals(items.get(loop).code))
			{
				coderesult = loop;
				break;
			}
		}
		Log.v("NeoCustomer","ReturnCodeInt : "+coderesult);
		return coderesult;
	}
	/**
	 * One customer parsed from the reply, holding the 고객번호 text as yongnum and the 상호명 text as
	 * yongname.
	 */
	class YongData_Item{
		String yongnum;
		String yongname;
		YongData_Item(String yongnum, String yongname){
			this.yongnum = yongnum;
			this.yongname = yongname;
		}
	}
}
