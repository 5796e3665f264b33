/*
 * Queries a server for the signal records of one monitored site between two dates and shows them
 * in a list. onCreate puts a ten-day range ending today on the date buttons and fills the site
 * spinner from DBAdapter rows. Picking a site or pressing the request button starts a new GO_SINHO
 * task. The task builds a URL from shared preferences, the selected code and the button texts,
 * then parses the XML reply into sin_Item records. sinho_function binds those records to the
 * ListView through sinho_ListAdapter; SearchMoncode, cCal and dateAndTime are the state shared
 * between the task and the date dialogs.
 */
package belsavo.SSCCustomer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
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

public class MonSinho extends Activity {
	/**
	 * Code of the selected site. It is empty until a spinner selection stores one, which makes
	 * ReturnCodeInt fall back to position 0.
	 */
	String SearchMoncode = "";
	/**
	 * List from the last finished query, replaced each time sinho_function runs.
	 */
	ArrayList<sin_Item> SinItem;
	/**
	 * Opened in onPreExecute and dismissed only in sinho_function.
	 */
	ProgressDialog dialog;
	/**
	 * Kept in the same order as the spinner labels, so a spinner position indexes this list
	 * directly.
	 */
	ArrayList<CodeData> monitems;
	Calendar dateAndTime = Calendar.getInstance();
	/**
	 * Start date, moved back ten days in onCreate; dateAndTime holds the end date.
	 */
	Calendar cCal = Calendar.getInstance();
	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DATE_DIALOG_START = 2;
	private static final int DATE_DIALOG_END = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monsinho);
		
		findViewById(R.id.sinho_Request).setOnClickListener(
				Sinho_Listener);
		
		findViewById(R.id.dateStart).setOnClickListener(dateStart_Listener);
		findViewById(R.id.dateEnd).setOnClickListener(dateEnd_Listener);
		
		// Both date listeners use this same pattern, and the task sends the button text unchanged
		// as the query dates.
		Format formatter = new SimpleDateFormat("yyyy-MM-dd");
		
		// add rolls across month ends, so opened on the 3rd of a month that follows a 28-day
		// month, the start shows the 21st of that earlier month.
		cCal.add(Calendar.DAY_OF_MONTH,-10); 
        ((Button)findViewById(R.id.dateStart)).setText(formatter.format(cCal.getTime()));
        ((Button)findViewById(R.id.dateEnd)).setText(formatter.format(dateAndTime.getTime()));
        
        // The spinner listener installed here can start a query that reads the date buttons, so
        // the buttons get their text first.
        List_ListSetting();
	}
	
	View.OnClickListener Sinho_Listener = new View.OnClickListener() {
		public void onClick(View v) {

			// Each click needs a new task object, because an AsyncTask instance can run only once.
			new GO_SINHO().execute();
		}
	};
	
	View.OnClickListener dateStart_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			// A managed dialog is built by onCreateDialog only the first time its id is shown and
			// is reused afterwards.
			showDialog(DATE_DIALOG_START);
		}
	};
	
	View.OnClickListener dateEnd_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			showDialog(DATE_DIALOG_END);
		}
	};
	
	DatePickerDialog.OnDateSetListener date_START_Listener = new DatePickerDialog.OnDateSetListener(){
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			
			// monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; only the
			// button text reaches the server.
			cCal.set(Calendar.YEAR, year); 
			cCal.set(Calendar.MONTH, monthOfYear); 
			cCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			Format formatter = new SimpleDateFormat("yyyy-MM-dd");
	        ((Button)findViewById(R.id.dateStart)).setText(formatter.format(cCal.getTime()));
        }
	};	
	
	DatePickerDialog.OnDateSetListener date_end_Listener = new DatePickerDialog.OnDateSetListener(){
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Mirrors the start listener for the end date and the end button.
			dateAndTime.set(Calendar.YEAR, year); 
			dateAndTime.set(Calendar.MONTH, monthOfYear); 
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			Format formatter = new SimpleDateFormat("yyyy-MM-dd");
	        ((Button)findViewById(R.id.dateEnd)).setText(formatter.format(dateAndTime.getTime()));
        }
	};
	
	@Override
	 protected void onResume() {
	     super.onResume();
	     Log.e("NeoCustomer","MonSinho onResume()");
	 }
	
	@Override
	    protected Dialog onCreateDialog(int id) {
	        Dialog dialog;

	        // An unknown id returns null, and no dialog is shown.
	        switch(id) {	       
	        case DATE_DIALOG_START:
	            // The picker opens at whatever cCal holds when the dialog is first built.
	            dialog = new DatePickerDialog(this, date_START_Listener,
	            					  cCal.get(Calendar.YEAR),
	            					  cCal.get(Calendar.MONTH),
	            					  cCal.get(Calendar.DAY_OF_MONTH));
	            	break; 
	        case DATE_DIALOG_END:
	            dialog = new DatePickerDialog(this, date_end_Listener,
						  dateAndTime.get(Calendar.YEAR),
						  dateAndTime.get(Calendar.MONTH),
						  dateAndTime.get(Calendar.DAY_OF_MONTH));
	            break;
	        default:
	            dialog = null;
	            break;
	        }
	        return dialog;
	    }
	 
	private void DialogProgress() {
		String sTitle = "";
		String sMessage = "잠시만 기다려 주세요 ...";
		// Indeterminate progress dialog with an empty title.
		dialog = ProgressDialog.show(this, sTitle, sMessage, true);
	}
	
	private void List_ListSetting() {
		try {
			// Recreated on each call, so rows are never appended twice.
			monitems =  new ArrayList<CodeData>();
			CodeData item;
			int index = 0;
			ArrayList<String> ItemList = new ArrayList<String>();
	        DBAdapter dbhelper = new DBAdapter(this.getApplicationContext());
	        Cursor entries = null; 
	        try {
	        	//Db열기 
	            dbhelper.open();
	            //조회 
	            entries = dbhelper.getAllEntries();
	           
	            if(entries != null)
	            {
	            	entries.moveToFirst();
	            	
		            // index bounds the walk over the cursor and also becomes the first CodeData
		            // argument.
		            while (index < entries.getCount()) {
		            	item = new CodeData(index, 
		            						entries.getString(entries.getColumnIndex("monnum")),  
		            						entries.getString(entries.getColumnIndex("monname")));
		            	
		            	monitems.add(item);
		            	// Adding to both lists in the same pass keeps the label at each spinner
		            	// position matched with its CodeData.
		            	ItemList.add(entries.getString(entries.getColumnIndex("monname")));
		            	entries.moveToNext();
		            	
		            	index+=1;
		            }	            	
	            }
	            entries.close();
	            dbhelper.close();
	            
	        } catch (Exception ex) {
	            Log.d("NeoCustomer","MonSinho List_ListSetting Exception : " + ex);
	        } finally {
	        	Log.d("NeoCustomer","MonSinho List_ListSetting finally");
	        }
	         
	        Spinner monSpinner = (Spinner)findViewById(R.id.moncust_spinn);
	        monSpinner.setPrompt("검색할 장소를 선택하세요.");
	        SpinnerAdapter adapter = new SpinnerAdapter(this,android.R.layout.simple_spinner_item,ItemList);
	        monSpinner.setAdapter(adapter);
	        
	        // Reselects the stored code; an empty code or no match selects position 0.
	        monSpinner.setSelection(ReturnCodeInt(SearchMoncode, monitems));
	        
	        monSpinner.setOnItemSelectedListener(
	                new AdapterView.OnItemSelectedListener() {
	                    @Override
	                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	                    	try {
	                    		// position indexes monitems because ItemList was filled in the
	                    		// same row order.
	                    		SearchMoncode = monitems.get(position).getCode();
		                    	Log.v("NeoCustomer","선택 관제번호 : " + monitems.get(position).getCode());
		                    	Log.v("NeoCustomer","선택 관제상호 : " + monitems.get(position).getCodeName());
			                    
		                    	// Every selection starts a fresh query for the chosen site.
		                    	new GO_SINHO().execute();
	                    	} catch (Exception ex)
	                    	{
	                    		Log.d("NeoCustomer","onItemSelected Exception : " + ex);
	                    	}
	                    	
	                    }
	                    @Override
	                    public void onNothingSelected(AdapterView<?> parent) {}
	                }
	            );
		} catch (Exception ex)
 	   	{
			Log.v("NeoCustomer","MonSinho List_ListSetting Exception : " + ex.toString());
 	   	}
	}
	
	/**
	 * Each query runs as its own task. onPreExecute shows the progress dialog, doInBackground
	 * fills miItem, and onPostExecute hands the list to sinho_function. The Long result is 1L when
	 * the whole reply was read and 0L after a network or parse error, which sinho_function reports.
	 */
	private class GO_SINHO extends AsyncTask<String, Integer, Long> {
		/**
		 * Records from this run, created on the UI thread in onPreExecute before the background
		 * work starts.
		 */
		ArrayList<sin_Item> miItem;

		@Override
		protected void onPreExecute() {
			miItem = new ArrayList<sin_Item>();
			super.onPreExecute();
			// 시작할때 프로그래스바를 보여줌
			DialogProgress();

		}

		@Override
		protected Long doInBackground(String... params) {
			
			URL url;
			InputStream in = null;
			try {

				Button btn_s = (Button)findViewById(R.id.dateStart); //날짜
				Button btn_e = (Button)findViewById(R.id.dateEnd);
				
				String s_date = (String) btn_s.getText();
				String s_date_e = (String) btn_e.getText();
				
				SharedPreferences prefs= getSharedPreferences("SSCCustomer",MODE_PRIVATE);
				// Both values fall back to empty strings when the keys were never saved.
				String pSyscode = prefs.getString("PSyscode", "");
			    String pPhonecode = prefs.getString("PPhonenum", "");
			     
				// The dates come from the button text in yyyy-MM-dd form, so the buttons must keep
				// that format for the server. monnum and phonecode are URL-encoded here.
				String m_sConnectUrl =  getString(R.string.customerpage) + 
										"/monsinho?syscode=" +
										pSyscode +
										"&monnum=" +
										URLEncoder.encode(SearchMoncode.trim()) +
										"&day_start=" + s_date.trim() +
										"&day_end="+ s_date_e.trim() +
										"&phonecode="+URLEncoder.encode(pPhonecode.trim());
				
				Log.v("NeoCustomer", "MonSinho GO_SINHO m_sConnectUrl : "+m_sConnectUrl);
				String date="";
				String time="";
				String signal="";
				String note="";
				String signalgb="";
				// True between a record's start and end tags; text events are captured only inside
				// a record.
				boolean itemstart = false;
				// Name of the last start tag. Any other end tag replaces it with a marker that
				// matches no field name, so whitespace text after a field's closing tag cannot
				// overwrite that field.
				String tag="";
				
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				// With namespace awareness, getName returns the local element name that the tag
				// checks compare.
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				
				url = new URL(m_sConnectUrl);
				in = url.openStream();
				parser.setInput(in, "utf-8");
				
				int eventType = parser.getEventType();
				
				// Any exception while reading ends the loop with 0L. Records finished before that
				// point stay in miItem and are still shown.
				while (eventType != XmlPullParser.END_DOCUMENT) {

					try {
						switch (eventType) {
						case XmlPullParser.END_DOCUMENT: // 문서의 끝
							break;
						case XmlPullParser.START_TAG: // 시작 테그
							tag = parser.getName();
							// A record start clears all five fields, so a field missing from this
							// record is empty instead of carrying the previous record's value.
							if(tag.equals("리턴신호마스터")){
								itemstart = true;
								date="";
								time="";
								signal="";
								note="";
								signalgb="";
							}
							break;
						case XmlPullParser.END_TAG:
							tag = parser.getName();
							if(tag.equals("리턴신호마스터"))
							{
								// Arguments follow the sin_Item constructor order: date, time,
								// signal name, note, signal code.
								sin_Item item = new sin_Item(date,time,signal,note,signalgb);
								miItem.add(item);
								itemstart = false;
							}else
							{
								tag="태그종료";
							}
						
							break;
						case XmlPullParser.TEXT: //태그사이의 텍스트 
							if(itemstart)
							{
								if ( tag.compareTo("수신일자") == 0 ){
									date = parser.getText();
									// Keeps the first ten characters, so a value like "YYYY-MM-DD
									// hh:mm:ss" becomes "YYYY-MM-DD". Text shorter than ten
									// characters throws and ends the task with 0L.
									date = date.substring(0, 10);
								} else if ( tag.compareTo("수신시간") == 0 ){
									// Unlike the other fields, the time text is stored untrimmed.
									time = parser.getText();
								} else if ( tag.compareTo("신호명") == 0 ){
									signal = parser.getText();
									signal = signal.trim();
								} else if ( tag.compareTo("비고") == 0 ){
									note = parser.getText();
									note = note.trim();
								}
								else if ( tag.compareTo("신호구분") == 0 ){
									signalgb = parser.getText();
									signalgb = signalgb.trim();
								}
							}
							break;
						}
						eventType = parser.next();
					} catch  (Exception e)
					{
						return 0L;
					}
					
				}
				
			}catch  (Exception e)
			{
				return 0L;
			} finally {
				// Runs on every exit path, including both early returns of 0L.
				ServerUtilities.CloseStream(in);
			}
				
			// Reached only when the loop hit END_DOCUMENT without an exception.
			return 1L;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Long result) {

			// Runs on the UI thread, so sinho_function can touch views and the dialog.
			sinho_function(miItem, result == 1L);
		}

		@Override
		protected void onCancelled() {

		}

	}
	
	/**
	 * Binds the records to the list, closes the progress dialog, and shows a success or
	 * network-error toast. After a failure, the records finished before the error are still
	 * listed.
	 */
	public void sinho_function(ArrayList<sin_Item> threadItems, boolean complete) {
		
		SinItem = threadItems;
		
		sinho_ListAdapter mAdapter = new sinho_ListAdapter(this,R.layout.list_sinho,SinItem);
		ListView m_listview = (ListView) findViewById(R.id.SinhoInfo); 
		m_listview.setAdapter(mAdapter);
		dialog.dismiss(); 
		Toast toast = Toast.makeText(this, complete ? "고객신호 정보조회가 완료되었습니다." : "네트워크 오류로 검색되지 않았습니다. 다시 조회해 보세요", Toast.LENGTH_SHORT);
		toast.show(); 
		
	}
	
	/**
	 * Serves sin_Item rows to the ListView, inflating the given row layout when no view is
	 * recycled.
	 */
	class sinho_ListAdapter extends BaseAdapter {
	
		LayoutInflater Inflater;
		ArrayList<sin_Item> miItem;
		int layout;
		Context maincon;
	
		public sinho_ListAdapter(Context context, int alayout,
				ArrayList<sin_Item> aarSrc) {
			maincon = context;
			Inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			miItem = aarSrc;
			layout = alayout;
		}
	
		public int getCount() {
			return miItem.size();
		}
	
		public String getItem1(int posi) {
			return miItem.get(posi).mi_수신일자;
		}
	
		public Object getItem2(int posi) {
			return miItem.get(posi).mi_수신시간;
		}
		
		public String getItem3(int posi) {
			return miItem.get(posi).mi_신호명;
		}
		
		public String getItem4(int posi) {
			return miItem.get(posi).mi_비고;
		}
		
		/**
		 * Returns the date string of the row, the same value as getItem1.
		 */
		public Object getItem(int position) {
			return miItem.get(position).mi_수신일자;
		}
		
	
		public long getItemId(int position) {
			return position;
		}
	
		/**
		 * Each call sets all four views, including the background, so a recycled row never keeps
		 * another record's values.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
	
			if (convertView == null)
				convertView = Inflater.inflate(layout, parent, false );
	
			TextView t2 = (TextView) convertView.findViewById(R.id.T수신일시);
			// The date and time are joined with one space into a single cell.
			t2.setText(miItem.get(position).mi_수신일자 + " " + miItem.get(position).mi_수신시간);
			
			TextView t3 = (TextView) convertView.findViewById(R.id.T신호명);
			t3.setText(miItem.get(position).mi_신호명);
			
			TextView t4 = (TextView) convertView.findViewById(R.id.Tn4);
			t4.setText(miItem.get(position).mi_비고);
			
			TextView t5 = (TextView) convertView.findViewById(R.id.Tn0); 
			// Codes 14 and 34 get the open drawable, 15 and 35 get the closed drawable, and any
			// other value, including empty, gets etc. The parser always sets the code to a string,
			// so equals is not called on null.
			if(miItem.get(position).mi_신호구분.equals("14") || miItem.get(position).mi_신호구분.equals("34") ) //시작 
			{
				t5.setBackgroundDrawable(getResources().getDrawable(R.drawable.open));
			} else if (miItem.get(position).mi_신호구분.equals("15") || miItem.get(position).mi_신호구분.equals("35"))/////종료
			{	
				t5.setBackgroundDrawable(getResources().getDrawable(R.drawable.closed));
			}else
			{
				t5.setBackgroundDrawable(getResources().getDrawable(R.drawable.etc));
			}
			
			return convertView;
		}
	}
	
	/**
	 * One parsed record, stored as five strings in constructor order.
	 */
	class sin_Item {
		String mi_수신일자;
		String mi_수신시간;
		String mi_신호명;
		String mi_비고;
		String mi_신호구분;
	
		sin_Item(String aitem1, String aitem2, String aitem3, String aitem4, String aitem5) {
			mi_수신일자 = aitem1;
			mi_수신시간 = aitem2;
			mi_신호명 = aitem3;
			mi_비고 = aitem4;
			mi_신호구분 = aitem5;
		}
	}

	/**
	 * Returns the index of the first CodeData whose code equals findStr, or 0. So 0 means either a
	 * match at the first row or no match at all.
	 */
	private int ReturnCodeInt(String findStr, ArrayList<CodeData> newlist)
	{
		int max = newlist.size();
		int retint = 0;
		
		// A null search code is treated as empty.
		if (findStr == null) findStr = "";
		
		for(int index=0; index<max ;index++)
		{
			if(findStr.equals(newlist.get(index).code) )
			{
				retint = index;
				break;
			}		
		}
		
		Log.v("NeoCustomer","ReturnCodeInt : " + retint);
		return retint;
	}
}
