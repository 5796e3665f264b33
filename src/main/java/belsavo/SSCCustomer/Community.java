/*
 * Shows a two-tab screen whose tabs host the YongAsk and Notice activities, plus a home image that
 * opens Home and closes this screen. onCreate sets the layout first and only then builds the tabs,
 * because the tab host and the img_home view both come from that layout.
 */
package belsavo.SSCCustomer;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

public class Community extends TabActivity {
    TabHost tabHost;

    View.OnClickListener mClickListener = new View.OnClickListener(){
        public void onClick(View v)
        {
            Intent intent1 = new Intent(getApplication(), Home.class);
            startActivity(intent1);
            finish(); 
        } 
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

        setContentView(R.layout.community);
        // tabHost stays null until TabAdd runs, so the tabs are added only once per instance.
        if(tabHost == null) TabAdd();


    }



    private void TabAdd(){
        tabHost = getTabHost();

        Intent intent = new Intent(this, YongAsk.class);
        tabHost.addTab(tabHost.newTabSpec("Tab01").setIndicator("고객요청", getResources().getDrawable(R.drawable.center))
                             .setContent(intent));

        intent = new Intent(this, Notice.class);
        tabHost.addTab(tabHost.newTabSpec("Tab02").setIndicator("공지사항", getResources().getDrawable(R.drawable.list))
                             .setContent(intent));


        // Fixes every tab indicator at 110 pixels tall.
        for(int i=0; i<tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 110;
        }

        View ImgHome = findViewById(R.id.img_home);
        ImgHome.setOnClickListener(mClickListener);

    }
}
