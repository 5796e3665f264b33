/*
 * Fetches the user's tax invoice list from the server each time this screen resumes and shows it
 * in a list. GO_Tax builds a query URL from values stored in the "SSCCustomer" preferences, reads
 * the XML reply with a pull parser on a background thread, and collects one tax_Item per 리턴계산서마스터
 * element. onPostExecute passes that list and a completion flag to tax_function, which binds a
 * fresh tax_ListAdapter and reports the outcome with a toast. DialogProgress opens a progress
 * dialog in onPreExecute and tax_function closes it, so each fetch opens the dialog before its
 * result arrives.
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
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class YongTax extends Activity{

	/**
	 * One invoice row. The parser fills the first four fields in order from the 발행일자, 상호, 합계금액 and
	 * 품목 tags, and always passes an empty string for the fifth.
	 */
	class tax_Item{
		String mi_chu1;
		String mi_chu2;
		String mi_chu3;
		String mi_chu4;
		String mi_chu5;
		tax_Item(String chu1, String chu2, String chu3, String chu4, String chu5){
			mi_chu1=chu1;
			mi_chu2=chu2;
			mi_chu3=chu3;
			mi_chu4=chu4;
			mi_chu5=chu5;

		}
	}

	/**
	 * Wraps the list it is given rather than a copy, so the rows shown are exactly the entries of
	 * that list.
	 */
	class tax_ListAdapter extends BaseAdapter{
		LayoutInflater Inflater;
		ArrayList<tax_Item> miItem;
		int layout;
		Context maincon;


		public tax_ListAdapter(Context context, int alayout, ArrayList<tax_Item> list){
			maincon=context;  
			Inflater=(LayoutInflater)context.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			miItem=list;
			layout=alayout;
			
		}

		@Override
		public int getCount() {
			return miItem.size();
		}
		public String getItem1(int position) {
			return miItem.get(position).mi_chu1;
		}
		public Object getItem2(int position) {
			return miItem.get(position).mi_chu2;
		}
		public String getItem3(int position) {
			return miItem.get(position).mi_chu3;
		}
		public String getItem4(int position) {
			return miItem.get(position).mi_chu4;
		}
		//List 는 추가된 아이템이나 데이타를 리턴
		public Object getItem(int position) {
			return miItem.get(position).mi_chu1;
		}
		//해당 position의 Item Id를 리턴함
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//재사용할 뷰가 없을 때만 새로 생성
			if(convertView==null){
				convertView=Inflater.inflate(layout, parent,false);
			}

			((TextView)convertView.findViewById(R.id.T발행일자)).setText(miItem.get(position).mi_chu1);
			((TextView)convertView.findViewById(R.id.T상호)).setText(miItem.get(position).mi_chu2);
			((TextView)convertView.findViewById(R.id.T합계금액)).setText(miItem.get(position).mi_chu3);
			((TextView)convertView.findViewById(R.id.T품목)).setText(miItem.get(position).mi_chu4);

			return convertView;
		}
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yongtax);
	}


	@Override
	protected void onResume() {
		super.onResume();
		Log.e("NeoCustomer", "YongTax onResume()");
		//계산서 정보를 서버에서 받아오기
		GO_Tax tax=new GO_Tax();
		// A new task is created on each resume because an AsyncTask instance can execute only
		// once; coming back to the screen refetches the list.
		tax.execute();
	}


	/**
	 * Starts the same fresh fetch that onResume does.
	 */
	View.OnClickListener Tax_Listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			GO_Tax tax=new GO_Tax();
			tax.execute();
		}
	};   


	ArrayList<tax_Item> TaxItem;
	ProgressDialog dialog;
	/**
	 * The field always ends up holding the newest dialog, and tax_function is the one that closes
	 * it.
	 */
	private void DialogProgress(){
		if(dialog != null) dialog.dismiss(); //이전 조회의 팝업 닫기
		dialog = ProgressDialog.show(this, "", 
				"잠시만 기다려 주세요 ...", true);
	}
	/**
	 * An empty TaxItem means one of two things. With bSearchsuccess true, the server answered with
	 * no rows; with false, no whole response was parsed.
	 */
	public void  tax_function(ArrayList<tax_Item> TaxItem, boolean bSearchsuccess){
		// A new adapter is built on every call instead of the old adapter being updated, so the
		// list always shows exactly this result.
		this.TaxItem=TaxItem;
		tax_ListAdapter taxadapter=new tax_ListAdapter(this, R.layout.list_tax, TaxItem);
		ListView contactlist=(ListView)findViewById(R.id.TaxInfo);
		contactlist.setAdapter(taxadapter);
		// Runs on the UI thread, called from onPostExecute.
		dialog.dismiss();

		if(TaxItem.size() ==0){
			if(bSearchsuccess){//응답은 받았지만 결과가 없는 경우
				Toast.makeText(this, "검색건이 없습니다.", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "네트워크 오류로 검색되지 않았습니다. 다시 조회해 보세요", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "계산서 정보조회가 완료되었습니다.", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Each task owns its own result list and completion flag, so a later fetch does not mix rows
	 * into an earlier one.
	 */
	private class GO_Tax extends AsyncTask<String, Integer, Long> {
		ArrayList<tax_Item> miItem;	//임시 저장 Item
		/**
		 * Set true once a diffgram start tag is read, and reset to false if the parse throws.
		 */
		boolean 조회완료여부=false;

		// 결과값이 long값이기 때문에 해당 값의 자료형을 사용

		@Override
		protected void onPreExecute() {

			// The list is created here, on the UI thread, before the background work starts adding
			// to it.
			miItem=new ArrayList<tax_Item>();
			super.onPreExecute();
			DialogProgress();
		}
		@Override
		protected Long doInBackground(String... Params) {

			InputStream in = null;
			try {
				//태그용 변수
				int where = 0;			//계산서 태그 내부 여부
				String s발행일자="",s상호="", s합계금액="", s품목="";
				String tag = "";		//현재 태그 이름

				// A missing preference becomes an empty parameter. yongnum and phonecode are URL-encoded.
				String m_sConnectUrl = getSharedPreferences("SSCCustomer",MODE_PRIVATE).getString("PSyscode", "");
				m_sConnectUrl = getString(R.string.customerpage)+"/yongtaxsearch?syscode="+m_sConnectUrl;
				m_sConnectUrl=m_sConnectUrl+"&yongnum="+ URLEncoder.encode((getSharedPreferences("SSCCustomer",MODE_PRIVATE).getString("PYongNum", "").trim()));
				m_sConnectUrl=m_sConnectUrl+"&phonecode="+URLEncoder.encode(getSharedPreferences("SSCCustomer",MODE_PRIVATE).getString("PPhonenum", "").trim());

				Log.v("NeoCustomer", "YongTax GO_Tax m_sConnectUrl : "+ m_sConnectUrl);
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				in = new URL(m_sConnectUrl).openStream();
				xpp.setInput( in, "utf-8" );

				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {

					if(eventType == XmlPullParser.START_TAG) {
						//체크용 첫번째 TAG를 기억한다. 객체별로 백업하고 초기화 한다.
						tag = xpp.getName();	//태그를 잡는다.
						// Seeing this tag marks the reply as a real server answer, which
						// tax_function uses to tell "no rows" apart from a network failure.
						if(tag.compareTo("diffgram") == 0){
							조회완료여부=true;
						}
						//처리로직
						//tag : 태그의 값이 들어 있다.
						if(tag.equals("리턴계산서마스터")) {
							where = 1; //서브 tag의 내용들을 저장하기 위해..
							// The fields are cleared at the start of each record so that a tag
							// missing from one record does not inherit the previous record's
							// value.
							s발행일자=""; s상호=""; s합계금액=""; s품목="";
						} 
					}
					else if(eventType == XmlPullParser.END_TAG) {
						//처리로직
						tag = xpp.getName();
						// A record is added only when its closing tag is reached, so a reply cut
						// off mid-record never adds that partial row.
						if(tag.equals("리턴계산서마스터")) {
							where = 0;
							tax_Item titem=new tax_Item(s발행일자, s상호, s합계금액, s품목, "");
							miItem.add(titem);
						}else
							tag = "태그종료";	//태그가 끝났음을 표시
					}
					else if(eventType == XmlPullParser.TEXT){
						// Text is stored only inside a record; same-named tags elsewhere are
						// ignored.
						if(where != 0){
							//처리로직
							if(tag.compareTo("발행일자") == 0){
								// A value longer than 10 characters keeps only its first 10, so a
								// 19-character value is cut to 10, while a value of 10 or fewer is
								// kept whole.
								if(xpp.getText().trim().length()> 10)
									s발행일자= xpp.getText().trim().substring(0,10);
								else
									s발행일자= xpp.getText().trim();

							}else if(tag.compareTo("상호") == 0){
								s상호= xpp.getText().trim();
							}else if(tag.compareTo("합계금액") == 0){
								s합계금액= xpp.getText().trim();
							}else if(tag.compareTo("품목") == 0){
								s품목= xpp.getText().trim();
							}
						}
					}
					eventType = xpp.next();
				}
			} catch (Exception e) {
				Log.d("NeoCustomer", "GO_Tax doInBackground Exception : "+ e);
				// A reply cut off or unreadable is a failed lookup, even after diffgram.
				조회완료여부=false;
				miItem.clear();
			} finally {
				// Runs on both success and failure; in is still null if the connection was never
				// opened.
				ServerUtilities.CloseStream(in);
			}
			return 1L;
		}
		@Override
		protected void onProgressUpdate(Integer... progress){
		}
		@Override
		protected void onPostExecute(Long result) {
			// 파싱작업이 끝난후 UI 업데이트
			tax_function(miItem, 조회완료여부);
		}
		@Override
		protected void onCancelled() {
		}
	}


}
