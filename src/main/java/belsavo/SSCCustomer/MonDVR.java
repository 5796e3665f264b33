/*
 * Fetches the customer's DVR entries from the server each time the screen resumes, and shows them
 * in a list. GO_DVR builds a query URL from values saved in the SSCCustomer preferences. It
 * streams the XML reply through a pull parser and collects one DVR_Item per item element in its
 * own list. onPostExecute hands that list to dvr_function, which installs a new dvr_ListAdapter,
 * closes the progress dialog opened in onPreExecute and toasts whether the fetch finished. The
 * dialog field is shared by the task and the activity, so DialogProgress has to run before
 * dvr_function dismisses it.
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

public class MonDVR extends Activity {
    /**
     * Holds the list most recently handed over by dvr_function, and stays null until the first
     * fetch finishes.
     */
    ArrayList<DVR_Item> DVRItem;
    /**
     * Progress dialog of the latest fetch, set by DialogProgress and dismissed by dvr_function.
     */
    ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mondvr);



    }

    @Override
    protected void onResume() {


        super.onResume( );
        Log.e("NeoCustomer", "MonDVR onResume()");
        // Starting the fetch here rather than in onCreate reloads the list each time the screen
        // comes back to the foreground.
        new GO_DVR().execute();

    }

    /**
     * Indeterminate dialog, dismissed in dvr_function. A fetch started while an earlier one runs
     * closes the earlier dialog before its own replaces it in the field.
     */
    private void DialogProgress(){
        if(dialog != null) dialog.dismiss();
        dialog = ProgressDialog.show(this, "", "잠시만 기다려 주세요 ...", true);
    }




    /**
     * Runs on the UI thread from onPostExecute, on success or failure. After an error the list may
     * hold only the items parsed before it, or none, and the toast reports the network error.
     */
    public void dvr_function(ArrayList<DVR_Item> miItem, boolean complete) {
        DVRItem = miItem;

        // A fresh adapter on each call, so a repeated fetch replaces the rows instead of adding to
        // them.
        dvr_ListAdapter moItem = new dvr_ListAdapter(this, R.layout.list_dvr, DVRItem);
        ListView list = (ListView)findViewById(R.id.DVRInfo);

        list.setAdapter(moItem);

        // Relies on DialogProgress having set the field in onPreExecute of the same task.
        dialog.dismiss();
        Toast.makeText(MonDVR.this, complete ? "고객DVR 정보조회가 완료되었습니다." : "네트워크 오류로 검색되지 않았습니다. 다시 조회해 보세요", Toast.LENGTH_SHORT).show();

    }

    /**
     * Adapter over the DVR_Item list, in which each row shows only the third field, the one parsed
     * from the connection address tag.
     */
    class dvr_ListAdapter extends BaseAdapter {

        Context maincon;
        LayoutInflater Inflater;
        ArrayList<DVR_Item> miItem;
        int layout;

        public dvr_ListAdapter(Context context, int alayout, ArrayList<DVR_Item> aarSrc) {
            maincon = context;
            Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            miItem = aarSrc;
            layout = alayout;
        }

        /**
         * An empty list, as after an early network error, gives zero rows.
         */
        public int getCount() { return miItem.size();  }

        public String getItem1(int position){
            return miItem.get(position).mi_chu1;
        }
        public Object getItem2(int position){
            return miItem.get(position).mi_chu2;
        }
        public String getItem3(int position){
            return miItem.get(position).mi_chu3;
        }
        public String getItem4(int position){
            return miItem.get(position).mi_chu4;
        }
        /**
         * Returns the first string field, as getItem1 does, rather than the DVR_Item itself.
         */
        public Object getItem(int position){
            return miItem.get(position).mi_chu1;
        }
        public long getItemId(int position){
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when ListView has no recycled row to reuse. The text is set on every
            // call, so a reused row never keeps the previous item's address.
            if(convertView == null) {
                convertView = Inflater.inflate(layout, parent, false);
            }

            //DVR정보
            TextView tv = (TextView)convertView.findViewById(R.id.TDVR_IP);
            tv.setText(miItem.get(position).mi_chu3);

            return convertView;
        }

    }




    /**
     * Seven strings, in the order that doInBackground fills them from the child tags of one item
     * element. A tag absent from the reply leaves its field as an empty string, not null.
     */
    class DVR_Item {

        String mi_chu1;
        String mi_chu2;
        String mi_chu3;
        String mi_chu4;
        String mi_chu5;
        String mi_chu6;
        String mi_chu7;


        DVR_Item(String amchu1,String amchu2, String amchu3, String amchu4 ,String amchu5, String amchu6, String amchu7){
            mi_chu1 = amchu1;
            mi_chu2 = amchu2;
            mi_chu3 = amchu3;
            mi_chu4 = amchu4;
            mi_chu5 = amchu5;
            mi_chu6 = amchu6;
            mi_chu7 = amchu7;
        }
    }


    private class GO_DVR extends AsyncTask<String, Integer, Long> {
        /**
         * Filled on the background thread and read in onPostExecute after doInBackground returns.
         */
        ArrayList<DVR_Item> miItem;


        @Override
        protected void onPreExecute() {
            // Created anew for each run, so one fetch never sees the items of an earlier one.
            miItem = new ArrayList<DVR_Item>();

            super.onPreExecute();
            DialogProgress();
        }

        @Override
        protected Long doInBackground(String... params) {

            // 1 between the start and end tags of an item element; text outside an item is
            // ignored.
            int inItem=0;

            XmlPullParserFactory factory ;
            XmlPullParser      	 xpp;
            String sConnectUrl = "";

            String mm_chu1="";
            String mm_chu2="";
            String mm_chu3="";
            String mm_chu4="";
            String mm_chu5="";
            String mm_chu6="";
            String mm_chu7="";
            // Name of the last start tag, which the TEXT case uses to choose which field the text
            // belongs to.
            String tagName = "";
            InputStream in = null;

            try {

                // Missing keys read as empty strings, so the URL is still built, just with empty
                // parameters.
                SharedPreferences prefs = getSharedPreferences("SSCCustomer", MODE_PRIVATE);
                //링크, 시스코, 모바일코드 읽기
                String PSycode = prefs.getString("PSyscode","");
                // Yields customerpage + "/mondvr?syscode=S&monnum=M&phonecode=P". The monnum and
                // phonecode values are trimmed and URL-encoded, while syscode is appended as
                // stored.
                sConnectUrl = getString(R.string.customerpage)+"/mondvr?syscode="+PSycode;
                sConnectUrl = sConnectUrl + "&monnum="+ URLEncoder.encode(prefs.getString("PMonNum","").trim());
                sConnectUrl = sConnectUrl + "&phonecode="+URLEncoder.encode(prefs.getString("PPhonenum","").trim());

                Log.v("NeoCustomer","MonDVR GO_DVR m_sConnectUrl : "+sConnectUrl);

                factory = XmlPullParserFactory.newInstance();
                // With namespaces on, getName returns the local name, which is compared with the
                // tag literals below.
                factory.setNamespaceAware(true);
                xpp = factory.newPullParser( );

                in = new URL(sConnectUrl).openStream();
                // The reply is decoded as UTF-8, which the Korean tag names need in order to equal
                // the string literals.
                xpp.setInput(in, "utf-8");

                int eventType = xpp.getEventType( );

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    try {

                        switch ( eventType ) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                tagName  = xpp.getName( );
                                // Clearing the fields at each item start keeps an item from
                                // inheriting values that the previous item had but this one lacks.
                                if(tagName.equals("리턴DVR마스터")) {
                                    mm_chu1 = "";
                                    mm_chu2 = "";
                                    mm_chu3 = "";
                                    mm_chu4 = "";
                                    mm_chu5 = "";
                                    mm_chu6 = "";
                                    mm_chu7 = "";
                                    inItem=1;
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                tagName  = xpp.getName();
                                if(tagName.equals("리턴DVR마스터")) {
                                    //멤버 추가
                                    DVR_Item aDVRItem = new DVR_Item(mm_chu1, mm_chu2, mm_chu3, mm_chu4, mm_chu5, mm_chu6, mm_chu7);
                                    miItem.add(aDVRItem);
                                    inItem=0;
                                } else {
                                    // Any other end tag replaces tagName with a value that matches
                                    // no field. Whitespace text after a field closes therefore
                                    // cannot overwrite that field with an empty trimmed string.
                                    tagName  = "태그종료";
                                }
                                break;
                            case XmlPullParser.TEXT:
                                // Text counts only inside an item, and is routed by the most
                                // recent start tag name.
                                if(inItem!=0) {
                                    if(tagName.compareTo("DVR형태")==0) {
                                        mm_chu1=xpp.getText().trim();
                                    } else if (tagName.compareTo("DVR종류")==0) {
                                        mm_chu2 = xpp.getText().trim();
                                    } else if (tagName.compareTo("접속주소")==0) {
                                        mm_chu3 = xpp.getText().trim();
                                    } else if (tagName.compareTo("접속포트")==0) {
                                        mm_chu4 = xpp.getText().trim();
                                    } else if (tagName.compareTo("접속ID")==0) {
                                        mm_chu5 = xpp.getText().trim();
                                    } else if (tagName.compareTo("접속암호")==0) {
                                        mm_chu6 = xpp.getText().trim();
                                    } else if (tagName.compareTo("DVR종류코드")==0) {
                                        mm_chu7 = xpp.getText().trim();
                                    }
                                }
                                break;
                        }
                        // Moves to the next parse event; the loop ends when END_DOCUMENT is
                        // reached.
                        eventType = xpp.next();
                    } catch (Exception e) {
                        // A parse error mid-stream stops reading, but items already added stay in
                        // miItem and are still shown.
                        return 0L;
                    }
                }

            } catch(Exception e){
                // Covers failures before parsing starts, such as building the URL, opening the
                // connection or creating the parser.
                return 0L;
            } finally {
                // Runs on every exit, including the early returns from both catch blocks.
                ServerUtilities.CloseStream(in);
            }

            // 1L when the whole reply was read, 0L after a network or parse error.
            return 1L;
        }


        @Override
        protected void onPostExecute(Long result) {
            // Only an exact 1L counts as complete; 0L from either catch reports the network error.
            dvr_function(miItem, result == 1L);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onCancelled() {
        }
    }
}
