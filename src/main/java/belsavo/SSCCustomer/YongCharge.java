/*
 * Fetches the 리턴매출마스터 records for the account saved in the SSCCustomer preferences and lists them
 * in a ListView, optionally filtered by three radio buttons. onResume and every radio click start
 * a new GO_Charge task. Its onPreExecute shows the shared progress dialog, doInBackground builds
 * the yongchargesearch URL and pull-parses the XML reply into charge_Item objects, and
 * onPostExecute passes the list and a completion flag to charge_function. charge_function installs
 * a charge_ListAdapter over that list, closes the dialog and picks one of three toasts, so it
 * relies on DialogProgress having run first.
 */
package belsavo.SSCCustomer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class YongCharge extends Activity {

	/**
	 * Created by DialogProgress in each task's onPreExecute and dismissed in charge_function, so
	 * it is already set when charge_function runs from onPostExecute.
	 */
	ProgressDialog dialog;
	/**
	 * Holds the list from the latest finished query; the adapter shows this same list object.
	 */
	ArrayList<charge_Item> ChargeItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.yongcharge);

		// All three radio buttons share one listener that only reruns the query; the filter is
		// read from whichever button is checked inside the task, not from the clicked view.
		findViewById(R.id.R전체).setOnClickListener(Charge_Listener);
		findViewById(R.id.R수금).setOnClickListener(Charge_Listener);
		findViewById(R.id.R미납).setOnClickListener(Charge_Listener);
    }

	/**
	 * Runs the query each time the activity comes to the foreground, including right after
	 * onCreate.
	 */
	protected void onResume() {
	    super.onResume();
	    
	    Log.e("NeoCustomer", "YongCharge onResume()");
	    new GO_Charge().execute();
	    
	}

    View.OnClickListener Charge_Listener = new View.OnClickListener() {
	public void onClick(View v) {

		new GO_Charge().execute();

	}
    };
    
    private void DialogProgress(){
		// Indeterminate and modal. charge_function dismisses it when the task ends; a query
		// started before that closes the earlier dialog first.
		if(dialog != null) dialog.dismiss();
		dialog = ProgressDialog.show(this, "", "잠시만 기다려 주세요 ...", true);		// show dialog
	}


	/**
	 * 조회완료여부 is true only if the reply reached a diffgram start tag and no exception followed.
	 * Together with the list size it separates no results (empty, true), failure (empty, false)
	 * and success (non-empty).
	 */
	public void charge_function(ArrayList<charge_Item> ChargeItem, boolean 조회완료여부){

		this.ChargeItem = ChargeItem;

		charge_ListAdapter charge_Adapter = new charge_ListAdapter(YongCharge.this,R.layout.list_charge,ChargeItem);
		ListView lv = (ListView)findViewById(R.id.ChargeInfo);
		lv.setAdapter(charge_Adapter);
		dialog.dismiss();

		if(this.ChargeItem.size() == 0){

			if(조회완료여부){
				Toast.makeText(YongCharge.this, "검색건이 없습니다.", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(YongCharge.this, "네트워크 오류로 검색되지 않았습니다. 다시 조회해 보세요", Toast.LENGTH_SHORT).show();

			}

		} else {
			Toast.makeText(YongCharge.this, "청구내역 정보조회가 완료되었습니다.", Toast.LENGTH_SHORT).show();

		}



	}


	/**
	 * One list row: five strings taken from the text of the matching child tags, with mi_chu1
	 * already formatted and mi_chu4 already cut to at most 10 characters by the parser.
	 */
	class charge_Item{
		String  mi_chu1;// 매출년월
		String  mi_chu2;// 매출종류
		String	mi_chu3;// 청구금액
		String	mi_chu4;// 납입일자
		String	mi_chu5;// 입금방법

		charge_Item(String mi_chu1, String mi_chu2, String mi_chu3,String mi_chu4,String mi_chu5 ){
			this.mi_chu1 = mi_chu1;
			this.mi_chu2 = mi_chu2;
			this.mi_chu3 = mi_chu3;
			this.mi_chu4 = mi_chu4;
			this.mi_chu5 = mi_chu5;
		}


	}


	class charge_ListAdapter extends BaseAdapter{
		Context maincon;
		LayoutInflater Inflater;
		ArrayList<charge_Item> miItem;
		int layout;

		public charge_ListAdapter(Context context,int alayout,ArrayList<charge_Item> aItem){
		    maincon = context; Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    miItem = aItem;
		    layout = alayout;
		}
		public int getCount() {return miItem.size();}
		public String getItem1(int position){return miItem.get(position).mi_chu1;}
		public Object getItem2(int position) {return miItem.get(position).mi_chu2;}
		public String getItem3(int position) {return miItem.get(position).mi_chu3;}
		public String getItem4(int position) {return miItem.get(position).mi_chu4;}
		/**
		 * Returns the mi_chu1 string; getItemId is just the position, so ids are not stable across
		 * queries.
		 */
		public Object getItem(int position) {return miItem.get(position).mi_chu1;}
		public long getItemId(int position) {return position;}

		/**
		 * Reuses convertView when the ListView passes one and inflates the row layout only
		 * otherwise. Each of the four text views is set for this position, so no text from a
		 * recycled row stays. mi_chu4 and mi_chu5 share one view, joined by two spaces.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if(v==null){
				v=Inflater.inflate(layout, parent,false);
			}

			final TextView T매출년월 = (TextView) v.findViewById(R.id.T매출년월);
			T매출년월.setText(miItem.get(position).mi_chu1);

			final TextView T매출종류 = (TextView) v.findViewById(R.id.T매출종류);
			T매출종류.setText(miItem.get(position).mi_chu2);
			
			final TextView T청구금액 = (TextView) v.findViewById(R.id.T청구금액);
			T청구금액.setText(miItem.get(position).mi_chu3);

			final TextView T납입일자 = (TextView) v.findViewById(R.id.T납입일자);
			T납입일자.setText(miItem.get(position).mi_chu4 + "  " + miItem.get(position).mi_chu5);

			return v;
		}
	}
	private class GO_Charge extends AsyncTask<String, Integer, Long> {	
		ArrayList<charge_Item> miItem;
		/**
		 * Starts false and becomes true only when a diffgram start tag is parsed; the catch resets
		 * it.
		 */
		boolean 조회완료여부 = false;
		
        @Override
        protected void onPreExecute() {
        	// A fresh list for each run, so a task never adds to a list that an earlier adapter is
        	// still showing.
        	miItem = new ArrayList<charge_Item>();
            super.onPreExecute();
            
            DialogProgress();
        }
        @Override
        protected Long doInBackground(String... arg0) {
        	InputStream in = null;
        	try{
        		XmlPullParserFactory factory;
	    		XmlPullParser parser;
	    		URL url;
	    		
	    		String t_chu1 = "";// 매출년월
	    		String t_chu2 = "";// 매출종류
	    		String t_chu3 = "";// 청구금액
	    		String t_chu4 = "";// 납입일자
	    		String t_chu5 = "";// 입금방법

	    		String tagname = "";
	    		
	    		int nRead_List = 0;
	    		
	    		RadioButton 전체 = (RadioButton)findViewById(R.id.R전체);
	    		RadioButton 수금 = (RadioButton)findViewById(R.id.R수금);
	    		RadioButton 미납 = (RadioButton)findViewById(R.id.R미납);
	    		
	    		String S_Mi_check = "";
	    		
	    		// 전체 sends an empty mi_check, 수금 sends 1 and 미납 sends 0; with no button checked it
	    		// stays empty, the same as 전체.
	    		if(전체.isChecked()){
					S_Mi_check = "";
				}else if(수금.isChecked()){
					S_Mi_check = "1";
				}else if(미납.isChecked()){
					S_Mi_check = "0";
				}

				// A missing preference becomes an empty string. yongnum and phonecode are
				// URL-encoded; syscode is appended as stored.
				SharedPreferences NC = getSharedPreferences("SSCCustomer", MODE_PRIVATE);

				String Syscode				= NC.getString("PSyscode","");
				String YongNum 			= NC.getString("PYongNum","").trim();
				String Phonenum 		= NC.getString("PPhonenum","").trim();

				String m_sConnectUrl = getString(R.string.customerpage)+"/yongchargesearch?syscode=";
				m_sConnectUrl = m_sConnectUrl + Syscode;
				m_sConnectUrl = m_sConnectUrl + "&yongnum=" + URLEncoder.encode(YongNum);
				m_sConnectUrl = m_sConnectUrl + "&mi_check=" + S_Mi_check;
				m_sConnectUrl = m_sConnectUrl + "&phonecode=" + URLEncoder.encode(Phonenum);

				Log.v("NeoCustomer", "YongCharge GO_Charge m_sConnectUrl : "+m_sConnectUrl);
	    		
	    		//시스템 접속
	    		factory = XmlPullParserFactory.newInstance();
	            // With namespaces on, getName returns the local name, so a prefixed diffgram tag
	            // still matches below.
	            factory.setNamespaceAware(true);
	            parser = factory.newPullParser();

	            //----- 인터넷에 접속되는 경우
            	url = new URL(m_sConnectUrl);
	            in = url.openStream();
	            parser.setInput(in, "utf-8");
	    		
	    		//readList부분 한건 읽어내기
	    		
	    		int eventType = parser.getEventType();
	    		// tagname holds the last start tag, and text is stored only while nRead_List is 1,
	    		// that is between a 리턴매출마스터 start tag and its end tag; text anywhere else is
	    		// ignored.
	    		while (eventType!= XmlPullParser.END_DOCUMENT)
	    		{
	    			if(eventType == XmlPullParser.START_TAG){
	    				tagname=parser.getName();
	    				if(tagname.compareTo("diffgram")==0) {
	    					조회완료여부 = true;
	    				}
	    				// Each record clears all five fields, so a tag missing from one record
	    				// leaves an empty string instead of the previous record's value.
	    				if(tagname.equals("리턴매출마스터")) {
	    					//초기화
	    					t_chu1 = "";t_chu2 = "";t_chu3 = "";t_chu4 = "";t_chu5 = "";
	    					nRead_List=1;
	    				}
	    			}else if(eventType == XmlPullParser.TEXT && nRead_List!=0){

	    				if(tagname.compareTo("매출년월")==0) {
	    					// The first four characters become the year and the next two the
	    					// month. Text shorter than 6 characters throws, which ends the parse
	    					// as a failed lookup.
	    					t_chu1 = parser.getText().trim().substring(0,4) + "년 " +parser.getText().trim().substring(4,6) + "월";
	    				}else if(tagname.compareTo("매출종류")==0) {
	    					t_chu2 = parser.getText().trim();
	    				}else if(tagname.compareTo("청구금액")==0) {
	    					t_chu3 = parser.getText().trim();
	    				}else if(tagname.compareTo("납입일자")==0) {
							// Only the first 10 characters are kept: a 19-character value keeps
							// its first 10, and a value of 10 or fewer stays whole.
							if(parser.getText().trim().length() > 10){
								t_chu4 = parser.getText().trim().substring(0,10);
							}else{
								t_chu4 = parser.getText().trim();
							}
	    				}else if(tagname.compareTo("입금방법")==0) {
	    					t_chu5 = parser.getText().trim();
	    				}

	    			}else if(eventType == XmlPullParser.END_TAG){
	    				tagname=parser.getName();
	    				// Closing the record stores the five fields collected since its start tag
	    				// and stops text collection until the next record.
	    				if(tagname.equals("리턴매출마스터")) {
	    					charge_Item _chargeItem = new charge_Item(t_chu1, t_chu2, t_chu3, t_chu4, t_chu5);
	    					miItem.add(_chargeItem);
	    					nRead_List=0;
	    				}else{
	    					// Any other end tag sets tagname to a value that matches no field, so
	    					// whitespace text between elements does not overwrite the field just
	    					// read.
	    					tagname = "태그종료";
	    				}
	    			}
	    			eventType=parser.next();
	    		}
            }catch(Exception e){
				// Any failure stops parsing and counts as a failed lookup, even after diffgram, so
				// charge_function reports the network error.
				Log.d("NeoCustomer","GO_Charge doInBackground Exception : "+e);
				조회완료여부 = false;
				miItem.clear();
            } finally {
            	ServerUtilities.CloseStream(in);
            }
            // The result value is ignored; onPostExecute reads the list and the flag from the
            // task's fields.
            return 1L;
        }

		/**
		 * Runs on the main thread, which is why charge_function can touch views and show toasts.
		 */
		@Override
		protected void onPostExecute(Long result) {
			charge_function(miItem,조회완료여부);
		}
		@Override
		protected void onProgressUpdate(Integer... values) {}
		@Override
		protected void onCancelled() {}
	}	

}
