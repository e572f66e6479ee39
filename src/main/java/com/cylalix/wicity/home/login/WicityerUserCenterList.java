/*
 * Shows the user-centre menu and opens one screen per tapped entry. onClick maps the view id to an
 * Intent for the profile screen, or for WicityerUserCenterAction with extra "1" for credit or "2"
 * for a password change, then starts it. onCreate registers only the close button, so entries
 * reach onClick only if the layout routes their clicks to this activity.
 */
package com.cylalix.wicity.home.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cylalix.wicity.R;

public class WicityerUserCenterList extends Activity implements View.OnClickListener{

	private String userid=null;
	private String tockenid=null;
	private String loginname=null;
	private String logintokenid=null;
	private String loginuserid=null;
	private String loginnickname=null;
	private String loginusername=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wicityer_login_usercenterlist);
		TextView mTvTitle = (TextView) findViewById(R.id.title);
		mTvTitle.setText(R.string.wicityer_userinfo_title);
		ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);
    	closeBtn.setOnClickListener(new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
			finish();
		}
	});

	}

	@Override
	public void onClick(View v) {
		// Starts as a bare Intent and is replaced by the matched case.
		Intent i = new Intent();
		switch(v.getId()){
			case R.id.usercenterlist_userinfo:
			 i=new Intent(WicityerUserCenterList.this ,WicityerUserCenter.class);
			 break;
			case R.id.usercenterlist_credit:
			 i=new Intent(WicityerUserCenterList.this ,WicityerUserCenterAction.class);
			 // These values must match the strings WicityerUserCenterAction compares actionType
			 // against: "1" shows credit and "2" shows the password form.
			 i.putExtra("LoginUserCenterActionType", "1");
			 break;
			case R.id.usercenterlist_changepwd:
			 i=new Intent(WicityerUserCenterList.this ,WicityerUserCenterAction.class);
			 i.putExtra("LoginUserCenterActionType", "2");
			 break;
			 default:
		}
		startActivity(i);
		
	}

}
