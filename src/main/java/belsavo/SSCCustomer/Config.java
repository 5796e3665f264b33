/*
 * Shows the app version and the logged-in ID and name from the private SSCCustomer preferences,
 * and lets the user toggle the ID-save and auto-login flags. onCreate loads the stored values into
 * the views and sets both checkboxes from PIdSave and PAutoLogin, which default to unchecked. The
 * two click listeners then write each change straight back to the same preferences with commit.
 * They read the checkbox state after the click, so the stored flag matches what the user sees.
 */
package belsavo.SSCCustomer;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class Config extends Activity {

	private TextView T앱버전 = null;

	private CheckBox CK_아이디저장 = null;
    private CheckBox CK_자동로그인 = null;

	private TextView T로그인아이디 = null;
	private TextView T로그인이름 = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config);

		T앱버전 = (TextView)findViewById(R.id.T앱버전);

		CK_아이디저장 = (CheckBox)findViewById(R.id.save_id);
		CK_자동로그인 = (CheckBox)findViewById(R.id.ck_autologin);
		T로그인아이디 = (TextView)findViewById(R.id.T로그인아이디);
		T로그인이름 = (TextView)findViewById(R.id.T로그인이름);

		CK_아이디저장.setOnClickListener(mClickListener_id);
		CK_자동로그인.setOnClickListener(mClickListener_autologin);

		// This uses the same file name and mode as the listeners, so their edits show up here on
		// the next onCreate.
		SharedPreferences PData = getSharedPreferences("SSCCustomer", Activity.MODE_PRIVATE);

		T앱버전.setText(PData.getString("PCurrentVersion", ""));

		T로그인아이디.setText(PData.getString("PUserID", ""));
		T로그인이름.setText(PData.getString("PUserName", ""));

        if(PData.getBoolean("PIdSave", false)) {
            CK_아이디저장.setChecked(true);
        }else{
            CK_아이디저장.setChecked(false);
        }

        if(PData.getBoolean("PAutoLogin", false)) {
            CK_자동로그인.setChecked(true);
        }else{
            CK_자동로그인.setChecked(false);
        }

    }

	View.OnClickListener mClickListener_id = new View.OnClickListener(){
        public void onClick(View v)
        {
		    //로그인 정보 저장시 이곳으로 들어온다.
		    SharedPreferences PData = getSharedPreferences("SSCCustomer", Activity.MODE_PRIVATE);
		    SharedPreferences.Editor editor = PData.edit();

		    if(((CheckBox)findViewById(R.id.save_id)).isChecked()) {
			    editor.putBoolean("PIdSave", true);
                   
            }else{
                // Turning ID saving off also blanks the stored PSaveUserID and PSaveUserPW, not
                // only the flag.
                editor.putBoolean("PIdSave", false);
		        editor.putString("PSaveUserID", "");
			    editor.putString("PSaveUserPW", "");
		    }
		    // commit writes synchronously, so the values are stored before the handler returns.
		    editor.commit();
         }
		};

		View.OnClickListener mClickListener_autologin = new View.OnClickListener(){
        public void onClick(View v)
        {
		    //자동 로그인 정보 저장시 이곳으로 들어온다.
		    SharedPreferences PData = getSharedPreferences("SSCCustomer", Activity.MODE_PRIVATE);
		    SharedPreferences.Editor editor = PData.edit();

		    // This reads the field bound in onCreate, while the ID listener looks the same kind of
		    // checkbox up again by id.
		    if(CK_자동로그인.isChecked()) {
			    editor.putBoolean("PAutoLogin", true);
            }else{
                editor.putBoolean("PAutoLogin", false);
		    }
		    editor.commit();
         }
		};

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
  		super.onConfigurationChanged(newConfig);
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        return null;
    }

}
