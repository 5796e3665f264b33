/*
 * Fetches 리턴고객마스터 records for the account saved in the SSCCustomer preferences and fills a fixed
 * form of text views from the first one. onResume starts GO_YongInfo each time the activity
 * returns to the foreground. onPreExecute shows the shared progress dialog, doInBackground builds
 * the yongcustsearch URL from the stored syscode, yongnum and phonecode and pull-parses the XML
 * reply into Yong_Item objects, and onPostExecute passes the list and a completion flag to
 * List_ASSeting. List_ASSeting closes the dialog, shows a toast and, when records arrived, copies
 * the first record into the views. The remaining lifecycle methods only log.
 */
package belsavo.SSCCustomer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class YongSI extends Activity {

	/**
	 * Created by DialogProgress in onPreExecute and closed in List_ASSeting; a new query closes
	 * any dialog still open from the previous one.
	 */
	ProgressDialog dialog;
	/**
	 * Keeps the list from the latest finished query; only its first element is displayed.
	 */
	ArrayList<Yong_Item> YongItem;
	ArrayList<user_Item> UserItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If super.onCreate or setContentView throws, the exception is only logged and the
        // activity goes on.
        try{
        	super.onCreate(savedInstanceState);
	        setContentView(R.layout.yongsi);

        } catch(Exception e) {
        	Log.v("NeoCustomer", "YongSI onCreate Exception : " + e.toString());
        }
    }
    protected void onStart() {
        super.onStart();
        Log.e("NeoCustomer", "YongSI onStart()");
    }

    /**
     * Runs the query on every resume, so coming back from another screen refreshes the form.
     */
    protected void onResume() {
        super.onResume();
    
        Log.e("NeoCustomer", "YongSI onResume()");
        
        new GO_YongInfo().execute();
    }

    protected void onPause() {
        super.onPause();

        Log.e("NeoCustomer", "YongSI onPause()");
    }

    protected void onStop() {
        super.onStop();

        Log.e("NeoCustomer", "YongSI onStop()");
    }

    protected void onRestart() {
        super.onRestart();

        Log.e("NeoCustomer", "YongSI onRestart()");
    }

    protected void onDestroy() {
        super.onDestroy();

        Log.e("NeoCustomer", "YongSI onDestroy()");
    }
    private void DialogProgress(){
		if(dialog != null) dialog.dismiss(); //이전 조회의 팝업 닫기
		dialog = ProgressDialog.show(this, "", "잠시만 기다려 주세요 ...", true);		// show dialog
	}
	/**
	 * 조회완료여부 is true only when the reply had a diffgram start tag and parsing ended without an
	 * exception. An empty list with true gives the no-results toast and an empty list with false
	 * the network-error toast; otherwise the views are filled. Any exception here, including one
	 * from dismiss, is logged and ends the method with no toast.
	 */
	public void List_ASSeting(ArrayList<Yong_Item> YongItem,boolean 조회완료여부) {

		this.YongItem = YongItem; 
		
		try{
			dialog.dismiss();
			if(this.YongItem.size() == 0){
				
				if(조회완료여부){
					Toast.makeText(YongSI.this, "검색건이 없습니다.", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(YongSI.this, "네트워크 오류로 검색되지 않았습니다. 다시 조회해 보세요", Toast.LENGTH_SHORT).show();
					
				}
				
			} else {

				// Only record 0 is shown, and any further records in the reply are parsed but not
				// displayed. Several views take a field from a differently named tag: 상호명 fills
				// T고객명, 설치일자 fills T가입일자, 상호전화 fills T연락처, 공급받는자번호 fills T등록번호, 사업자주소 fills
				// T사업장주소, 업종 fills T종목 and 전자담당자 fills T담당자.
				TextView T고객명 = (TextView) findViewById(R.id.T고객명);
			    T고객명.setText(this.YongItem.get(0).mi_상호);

			    TextView T가입일자 = (TextView) findViewById(R.id.T가입일자);
			    T가입일자.setText(this.YongItem.get(0).mi_설치일자);

			    TextView T연락처 = (TextView) findViewById(R.id.T연락처);
			    T연락처.setText(this.YongItem.get(0).mi_상호전화);

			    TextView T납입방법 = (TextView) findViewById(R.id.T납입방법);
			    T납입방법.setText(this.YongItem.get(0).mi_납입방법);
			    
			    TextView T월정료 = (TextView) findViewById(R.id.T월정료);
			    T월정료.setText(this.YongItem.get(0).mi_월정료);

                TextView T등록번호 = (TextView) findViewById(R.id.T등록번호);
                T등록번호.setText(this.YongItem.get(0).mi_공급받는자번호);

			    TextView T사업자상호 = (TextView) findViewById(R.id.T사업자상호);
                T사업자상호.setText(this.YongItem.get(0).mi_사업자상호);

                TextView T사업자대표자 = (TextView) findViewById(R.id.T사업자대표자);
                T사업자대표자.setText(this.YongItem.get(0).mi_사업자대표자);

                TextView T사업장주소 = (TextView) findViewById(R.id.T사업장주소);
                T사업장주소.setText(this.YongItem.get(0).mi_사업자주소);

                TextView T종목 = (TextView) findViewById(R.id.T종목);
                T종목.setText(this.YongItem.get(0).mi_업종);

                TextView T업태 = (TextView) findViewById(R.id.T업태);
                T업태.setText(this.YongItem.get(0).mi_업태);

                TextView T담당자 = (TextView) findViewById(R.id.T담당자);
                T담당자.setText(this.YongItem.get(0).mi_전자담당자);

                TextView T이메일 = (TextView) findViewById(R.id.T이메일);
                T이메일.setText(this.YongItem.get(0).mi_전자이메일);

                TextView T핸드폰 = (TextView) findViewById(R.id.T핸드폰);
                T핸드폰.setText(this.YongItem.get(0).mi_전자휴대전화);

				Toast.makeText(YongSI.this, "조회가 완료되었습니다.", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.d("NeoCustomer","List_ASSeting Exception : "+e);
		}	
		
	}
	// ArrayList 에 내용들을 저장할 정보(아이템)의 선언부분 
	class Yong_Item{
		String  mi_고객번호;
		String	mi_상호;
		String	mi_설치일자;
		String	mi_상호전화;
		String	mi_납입방법;
		String	mi_월정료;

        String	mi_공급받는자번호;
        String	mi_사업자상호;
        String	mi_사업자대표자;
        String	mi_사업자주소;
        String	mi_업종;
        String	mi_업태;
        String	mi_전자담당자;
        String	mi_전자이메일;
        String	mi_전자휴대전화;
        

		//생성자(constructor)
		Yong_Item(String mi_chu0, String mi_chu1,String mi_chu2, String mi_chu3,String mi_chu4,String mi_chu5,String mi_chu6, String mi_chu7,String mi_chu8, String mi_chu9,String mi_chu10,String mi_chu11,String mi_chu12, String mi_chu13,String mi_chu14){
			// Parameters map by position, from mi_chu0 to mi_고객번호 through mi_chu14 to mi_전자휴대전화,
			// matching t_Str0 to t_Str14 in GO_YongInfo. Adding a field means keeping both orders
			// in step.
			this.mi_고객번호 	= mi_chu0; this.mi_상호	= mi_chu1; this.mi_설치일자	= mi_chu2; this.mi_상호전화	= mi_chu3; this.mi_납입방법	= mi_chu4; this.mi_월정료	= mi_chu5; this.mi_공급받는자번호	= mi_chu6; this.mi_사업자상호	= mi_chu7; this.mi_사업자대표자	= mi_chu8; this.mi_사업자주소	= mi_chu9; this.mi_업종	= mi_chu10; this.mi_업태	= mi_chu11; this.mi_전자담당자	= mi_chu12; this.mi_전자이메일	= mi_chu13; this.mi_전자휴대전화	= mi_chu14;
		}
	}
	class user_Item{
		String  mi_chu1;	
		String	mi_chu2;		
		String	mi_chu3;	
		String	mi_chu4;	
		String	mi_chu5;	
		String	mi_chu6;		
        

		//생성자(constructor)
		user_Item(String mi_chu1, String mi_chu2,String mi_chu3, String mi_chu4,String mi_chu5,String mi_chu6){
			this.mi_chu1 	= mi_chu1; this.mi_chu2	= mi_chu2; this.mi_chu3	= mi_chu3; this.mi_chu4	= mi_chu4; this.mi_chu5	= mi_chu5; this.mi_chu6	= mi_chu6;
		}
	}


	public class GO_YongInfo extends AsyncTask<String, Integer, Long> {
		ArrayList<Yong_Item> YongItem;
		/**
		 * False until a diffgram start tag is parsed, and set back to false by the catch.
		 */
		boolean 조회완료여부 = false;
		
        @Override
        protected void onPreExecute() {
        	// A new list for each run, created before the dialog appears.
        	YongItem = new ArrayList<Yong_Item>();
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

				String t_Str0= "";// 고객번호
				String t_Str1 = "";// 상호
				String t_Str2 = "";// 가입일자
				String t_Str3 = "";// 연락처
				String t_Str4 = "";// 납입방법
				String t_Str5 = "";// 월정료

				String t_Str6= "";// 공급받는자번호
				String t_Str7 = "";// 사업자상호
				String t_Str8 = "";// 사업자대표자
				String t_Str9 = "";// 사업자주소
				String t_Str10 = "";// 업종
				String t_Str11 = "";// 업태
				String t_Str12 = "";// 전자담당자
				String t_Str13 = "";// 전자이메일
				String t_Str14 = "";// 전자휴대전화

	    		String tagname = "";
	    		
	    		int nRead_List = 0;


				// A missing preference becomes an empty string. yongnum and phonecode are
				// URL-encoded; unlike the billing query, there is no mi_check filter.
				SharedPreferences NC = getSharedPreferences("SSCCustomer", MODE_PRIVATE);

				String Syscode				= NC.getString("PSyscode","");
				String YongNum 			= NC.getString("PYongNum","").trim();
				String Phonenum 		= NC.getString("PPhonenum","").trim();

				String m_sConnectUrl = getString(R.string.customerpage)+"/yongcustsearch?syscode=";
				m_sConnectUrl = m_sConnectUrl + Syscode;
				m_sConnectUrl = m_sConnectUrl + "&yongnum=" + URLEncoder.encode(YongNum);
				m_sConnectUrl = m_sConnectUrl + "&phonecode=" + URLEncoder.encode(Phonenum);

				Log.v("NeoCustomer", "YongSI GO_YongInfo m_sConnectUrl : "+m_sConnectUrl);
	    		
	    		//시스템 접속
	            factory = XmlPullParserFactory.newInstance();
	 	        // Namespace awareness makes getName return local names, so the diffgram check
	 	        // below matches even when that tag carries a prefix.
	 	        factory.setNamespaceAware(true);
	 	        parser = factory.newPullParser();

	 	        //----- 인터넷에 접속되는 경우
            	url = new URL(m_sConnectUrl);
         		in = url.openStream();
         		parser.setInput(in, "utf-8");

	    		//readList부분 한건 읽어내기
	    		int eventType = parser.getEventType();
	    		// tagname holds the last start tag, and text is stored only while nRead_List is 1,
	    		// between a 리턴고객마스터 start tag and its end tag. Unlike the list parser for charges,
	    		// text is kept untrimmed.
	    		while (eventType != XmlPullParser.END_DOCUMENT){
	
	    			if(eventType==XmlPullParser.START_TAG){
	    				tagname=parser.getName();
	    				if(tagname.compareTo("diffgram")==0) {
	    					조회완료여부 = true;
	    				}
	    				// All fifteen fields are cleared at each record start, so a tag absent
	    				// from one record yields an empty string rather than the previous record's
	    				// value.
	    				if(tagname.equals("리턴고객마스터")) {
	    					//초기화
	    					t_Str0 = "";t_Str1 = "";t_Str2 = "";t_Str3 = "";t_Str4 = "";t_Str5 = "";
                            t_Str6 = "";t_Str7 = "";t_Str8 = "";t_Str9 = "";t_Str10 = "";t_Str11 = "";
                            t_Str12 = "";t_Str13 = "";t_Str14 = "";
	    					nRead_List=1;
	    				}
	    			}else if(eventType==XmlPullParser.TEXT && nRead_List!=0){

	    				// Each TEXT event overwrites the field named by the current tagname; tags
	    				// not listed in this chain are ignored.
	    				if(tagname.compareTo("고객번호")==0) {
	    					t_Str0 = parser.getText();
	    				}else if(tagname.compareTo("상호명")==0) {
	    					t_Str1 = parser.getText();
	    				}else if(tagname.compareTo("설치일자")==0) {
	    					t_Str2 = parser.getText();
	    				}else if(tagname.compareTo("상호전화")==0) {
	    					t_Str3 = parser.getText();
	    				}else if(tagname.compareTo("납입방법")==0) {
	    					t_Str4 = parser.getText();
	    				}else if(tagname.compareTo("월정료")==0) {
	    					t_Str5 = parser.getText();

                        }else if(tagname.compareTo("공급받는자번호")==0) {
                            t_Str6 = parser.getText();
                        }else if(tagname.compareTo("사업자상호")==0) {
                            t_Str7 = parser.getText();
                        }else if(tagname.compareTo("사업자대표자")==0) {
                            t_Str8 = parser.getText();
                        }else if(tagname.compareTo("사업자주소")==0) {
                            t_Str9 = parser.getText();
                        }else if(tagname.compareTo("업종")==0) {
                            t_Str10 = parser.getText();
                        }else if(tagname.compareTo("업태")==0) {
                            t_Str11 = parser.getText();
                        }else if(tagname.compareTo("전자담당자")==0) {
                            t_Str12 = parser.getText();
                        }else if(tagname.compareTo("전자이메일")==0) {
                            t_Str13 = parser.getText();
                        }else if(tagname.compareTo("전자휴대전화")==0) {
                            t_Str14 = parser.getText();
                        }


	    			}else if(eventType == XmlPullParser.END_TAG){
	    				tagname=parser.getName();
	    				// The closing tag builds the item in constructor order and stops text
	    				// collection until the next record starts.
	    				if(tagname.equals("리턴고객마스터")) {
		    				Yong_Item _YongItem = new Yong_Item(t_Str0,t_Str1, t_Str2,t_Str3,t_Str4, t_Str5,t_Str6,t_Str7, t_Str8,t_Str9,t_Str10, t_Str11,t_Str12, t_Str13,t_Str14);
		    				YongItem.add(_YongItem); 
		    				nRead_List=0;
	    				}else{
	    					// Any other end tag gives tagname a non-field value, so whitespace
	    					// text after a closing 월정료 tag, for example, is not stored as 월정료.
	    					tagname = "태그종료";
	    				}
	    			}
	    			eventType=parser.next();
	    		}
            }catch(Exception e){
				// Any failure stops parsing and counts as a failed lookup, even after diffgram, so
				// List_ASSeting reports the network error.
				Log.d("NeoCustomer","GO_YongInfo doInBackground Exception : "+e);
				조회완료여부 = false;
				YongItem.clear();
            } finally {
            	ServerUtilities.CloseStream(in);
            }
            // The return value is ignored; onPostExecute uses the task's list and flag.
            return 1L;
        }

		/**
		 * Runs on the main thread, so List_ASSeting may update views and show toasts.
		 */
		@Override
		protected void onPostExecute(Long result) {
			List_ASSeting(YongItem,조회완료여부);
		}
		@Override
		protected void onProgressUpdate(Integer... values) {}
		@Override
		protected void onCancelled() {}
	}	

}
