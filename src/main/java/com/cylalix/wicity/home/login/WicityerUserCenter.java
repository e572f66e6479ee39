/*
 * Shows and edits the signed-in user's profile. On creation it reads the login values held in
 * LoginUserData, posts a people.get JSON request and fills the text boxes from the reply in
 * mListener. Taps on the profile rows open choice, date or text dialogs that change only the
 * on-screen boxes and the code fields sexyId, bloodId and maritalstatusId. Nothing is sent until
 * the save button builds an account.updatepeople request from those fields and boxes. Binding an
 * email is separate: its dialog stores the typed address in bindEmail, sends it encoded through
 * account.updateEmail and writes it to the email box on success, while all three requests share
 * one progress dialog opened by each listener's OnStart.
 */
package com.cylalix.wicity.home.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.wicity.R;
import com.cylalix.wicity.common.views.MyDatePicker;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager.OnWebLoadListener;
import com.cylalix.wicity.home.aam.ActiveCode;
import com.cylalix.wicity.home.aam.ActiveCodeLoadManager;
import com.cylalix.wicity.home.aam.EncryptUtil;
import com.cylalix.wicity.home.bean.WicityerUserInfo;
import com.cylalix.wicity.home.bean.WicityerUserInfoManager;
import com.cylalix.wicity.home.login.bean.CommonRetCode;
import com.cylalix.wicity.home.login.bean.CommonRetToast;
import com.cylalix.wicity.home.login.bean.LoginUserData;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class WicityerUserCenter extends Activity implements OnClickListener
{
	/**
	 * One progress dialog shared by all three request listeners; each OnStart assigns a new one
	 * here, and each completion or error callback closes whichever is current.
	 */
	private ProgressDialog	mProgressDialog;
	private TextView	UserIdbox;
	private TextView	maritalstatusbox;
	private TextView	sexybox;
	private TextView	usernamebox;
	private TextView	nicknamebox;
	private TextView	phonebox;
	private TextView	emailbox;
	private TextView	bloodtypebox;
	private TextView	birthdaybox;
	private TextView	title;
	private View		view;

	Calendar			calendar	= null;
	private String		name		= null;
	private String		userid		= null;
	private String		tockenid	= null;
	private String		nickname	= null;
	private String		username	= null;
	private String		bindEmail	= null;			// 绑定邮箱
	/**
	 * Starts true, so the phone row does nothing until a loaded profile turns out to have no phone
	 * number; mListener sets it from the reply.
	 */
	private boolean		isPhone		= true;
	/**
	 * Item order matters: the chosen index becomes the value sent, and the same positions map
	 * loaded codes back to text.
	 */
	private String[]	sexyName	= new String[] { "男", "女" };
	/**
	 * Item 0 is a placeholder; choosing it sends "0", and a loaded blood type of "0" is shown as
	 * this item.
	 */
	private String[]	bloodName	= new String[] { "请选择", "O", "A", "B", "AB" };
	private String[]	maritalstatusName = new String[]{"已婚", "未婚", "离异"};
	/**
	 * These codes stay null until the user picks in this session; a null value is left out of the
	 * update request, since JSONObject.put with null removes the key.
	 */
	private String		sexyId		= null;
	private String		bloodId		= null;
	private String		maritalstatusId = null;
	/**
	 * -1 opens the single-choice dialogs with no item checked; each pick stores its index so
	 * reopening shows it checked. Loading a profile does not set these.
	 */
	private int			sexyCheckedId			= -1;
	private int			bloodCheckedId			= -1;
	private int 		marriageCheckedId = -1;
	/**
	 * Padded parts of the last accepted birthday, written only by the date dialog.
	 */
	private String		mYear;
	private String		mMonth;
	private String		mDay;
	/**
	 * Today's date as yyyy-MM-dd, fixed when the activity is created; the date dialog splits it on
	 * "-" to reject birthdays after it.
	 */
	private String		curDate;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wicityer_login_userinfo);

		((TextView) findViewById(R.id.title)).setText(R.string.wicityer_usermessage_title);
		ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);
		closeBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// Copies session values from LoginUserData's static fields; userid feeds the people.get
		// request and tockenid the update requests.
		name = LoginUserData.LoginUserData_Name;
		userid = LoginUserData.LoginUserData_UserId;
		tockenid = LoginUserData.LoginUserData_TokenId;
		nickname = LoginUserData.LoginUserData_NickName;
		calendar = Calendar.getInstance(Locale.CHINA);
		username = LoginUserData.LoginUserData_Username;
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		curDate = sdf.format(date);
		birthdaybox = (TextView) findViewById(R.id.wicityer_userinfo_birthday_box);
		bloodtypebox = (TextView) findViewById(R.id.wicityer_userinfo_bloodtype_box);
		maritalstatusbox = (TextView) findViewById(R.id.wicityer_userinfo_maritalstatus_box);
		// Default shown until the profile arrives; index 1 is also what mListener shows for a null
		// status.
		maritalstatusbox.setText(maritalstatusName[1]);
		
		Button buttonemail = (Button)findViewById(R.id.wicityer_userinfo_button);
		buttonemail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request body is built at tap time, so it carries whatever the dialogs have
				// set so far; the reply goes to mPwdListener.
				ActiveCodeLoadManager manager = new ActiveCodeLoadManager(WicityerUserCenter.this,WicityerLogin.REG_URL);
				manager.setManagerListener(mPwdListener);
				manager.startManager(updateUserInfoRequestEntity());
			}
		});
		
		
		phonebox = (TextView)findViewById(R.id.wicityer_uesrinfo_id_box1);
		emailbox = (TextView)findViewById(R.id.wicityer_uesrinfo_email_value);
		sexybox = (TextView)findViewById(R.id.wicityer_userinfo_sexy_box);
		usernamebox = (TextView)findViewById(R.id.wicityer_uesrinfo_username_value);
		nicknamebox = (TextView)findViewById(R.id.wicityer_userinfo_nickname_box);
		// The username comes from login data and is not refreshed by the profile request.
		usernamebox.setText(username);
		// Started after every box is looked up, because mListener writes into them when the reply
		// arrives.
		WicityerUserInfoManager manager = new WicityerUserInfoManager(this, WicityerLogin.REG_URL);
		manager.setManagerListener(mListener);
		manager.startManager(getUserInfoRequestEntity());

	}
	@Override
	public void onClick(View v)
	{

		// Built for every click but started only by the phone row.
		Intent intent = new Intent(this, WicityerChangeUserInfo.class);
		switch (v.getId())
		{
			case R.id.uesrinfo_linearLayoutlogin1:
				// With a phone bound, or before the profile loads, the tap does nothing; otherwise
				// it passes CenterItem "1", the flag and the token.
				if(!isPhone)
				{
					intent.putExtra("CenterItem", "1");
					intent.putExtra("IsPhone", isPhone);
					intent.putExtra("LoginTokenId", tockenid);
					startActivity(intent);
				}
				break;
			case R.id.uesrinfo_linearLayoutlogin2:
				showBindEmailDialog();
				break;
			case R.id.uesrinfo_linearLayoutlogin5:
				showModifyNickNameDialog();
				break;
			case R.id.uesrinfo_linearLayoutlogin6:
				new AlertDialog.Builder(this).setTitle("请选择性别").setSingleChoiceItems(sexyName, sexyCheckedId, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						sexybox.setText(sexyName[which]);
						// Gender codes are one-based: index 0 sends "1" and index 1 sends "2";
						// mListener subtracts one to map back.
						sexyId = String.valueOf(which + 1);
						sexyCheckedId = which;
						dialog.dismiss();
					}
				}).create().show();
				break;
			case R.id.uesrinfo_linearLayoutlogin7:
				new AlertDialog.Builder(this).setTitle("请选择血型").setSingleChoiceItems(bloodName, bloodCheckedId, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						bloodtypebox.setText(bloodName[which]);
						// The placeholder sends "0"; any other pick sends its label, e.g. index 4
						// sends "AB".
						if (which == 0)
						{
							bloodId = "0";
						}
						else
						{
							bloodId = bloodName[which];
						}
						bloodCheckedId = which;
						dialog.dismiss();
					}
				}).create().show();
				break;
			case R.id.uesrinfo_linearLayoutlogin8:
				showDateDialog();
				break;
			case R.id.uesrinfo_linearLayoutlogin9:
				new AlertDialog.Builder(this).setTitle("请选择婚姻状况").setSingleChoiceItems(maritalstatusName, marriageCheckedId, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						maritalstatusbox.setText(maritalstatusName[which]);
						// Marital codes are the zero-based index, e.g. index 2 sends "2", the same
						// index mListener uses to show a loaded code.
						maritalstatusId = String.valueOf(which);
						marriageCheckedId = which;
						dialog.dismiss();
					}
				}).create().show();
				break;
		}
	}
	
	/**
	 * Handles the save reply; it only reports the result and leaves the boxes as the user set
	 * them.
	 */
	private OnWebLoadListener<ActiveCode> mPwdListener = new OnWebLoadListener<ActiveCode>()
			{
				@Override
				public void OnStart() {
					showDialog();
				}
				
				@Override
				public void OnPaserComplete(ActiveCode t) {
					dismissDialog();
					if (t != null) {
						String ret = t.getRetCode();
						// CommonRetToast turns the server's return code into the message shown,
						// for success and failure alike.
						CommonRetToast.showToast(WicityerUserCenter.this, ret);
						if (ret.equals(CommonRetCode.SUCCESS.toString())) {
							return;
						}
					} else {
						Toast.makeText(WicityerUserCenter.this, "请求失败", Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void OnError(String error) {
					dismissDialog();
					Toast.makeText(WicityerUserCenter.this, "请求失败", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void OnCancel() {
				}
			};	
	
	private OnWebLoadListener<WicityerUserInfo> mListener = new OnWebLoadListener<WicityerUserInfo>()
	{

		@Override
		public void OnStart()
		{
			showDialog();
		}

		@Override
		public void OnPaserComplete(WicityerUserInfo t)
		{
			dismissDialog();
			Log.d("TEXT", "t.getRetCode()******" + (t != null ? t.getRetCode() : null));
			// "000000" is the success code; any other code, or no parsed result, shows the failure
			// toast and leaves the defaults in place.
			if (t != null && t.getRetCode().equals("000000"))
			{
				nicknamebox.setText(t.getNickname());
				String phone = t.getPhone();
				// Decides whether the phone row opens the editor.
				isPhone = !TextUtils.isEmpty(phone);
				if(!TextUtils.isEmpty(phone))
				{
					// Phone and email arrive encoded and are decoded with USER_SERCRETKEY, the key
					// updateEmailEntity encodes with.
					phonebox.setText(EncryptUtil.getInstance().decode(phone,EncryptUtil.USER_SERCRETKEY));
				}
				
				String email = t.getEmail();
				if(!TextUtils.isEmpty(email))
				{
					emailbox.setText(EncryptUtil.getInstance().decode(email,EncryptUtil.USER_SERCRETKEY));
				}
				birthdaybox.setText(t.getBirthday());
				// A stored "0" is the placeholder choice and shows as bloodName[0]; any other
				// value is shown as received.
				if (!StringUtil.isNullOrEmpty(t.getBloodtype()) && t.getBloodtype().trim().equals("0"))
				{
					bloodtypebox.setText(bloodName[0]);
				}
				else
				{
					bloodtypebox.setText(t.getBloodtype());
				}
				// A non-numeric or out-of-range code throws here and is swallowed. The marital status
				// and the gender are set in blocks of their own, so one failing leaves the other.
				try
				{
					if(t.getMaritalstatus() != null)
					maritalstatusbox.setText(maritalstatusName[Integer.valueOf(t.getMaritalstatus())]);
					else
					maritalstatusbox.setText(maritalstatusName[1]);
				} catch (Exception e)
				{
					
				}
				try
				{
					if (t.getGender() != null)
					{
						// One-based: "1" shows sexyName[0] and "2" shows sexyName[1].
						sexybox.setText(sexyName[Integer.valueOf(t.getGender()) - 1]);
					}
				} catch (Exception e)
				{
					
				}
			}
			else
			{
				Toast.makeText(WicityerUserCenter.this, "请求失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void OnError(String error)
		{
			dismissDialog();
			Toast.makeText(WicityerUserCenter.this, "请求失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void OnCancel()
		{

		}
	};
	/**
	 * Builds {"method":"people.get","params":{"userId":...}} as a UTF-8 body; returns null if
	 * building fails.
	 */
	private HttpEntity getUserInfoRequestEntity()
	{
		JSONObject method = new JSONObject();
		try
		{
			method.put("method", "people.get");

			JSONObject params = new JSONObject();
			params.put("userId", userid);
			method.put("params", params);
			return new StringEntity(method.toString(), "UTF-8");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the birthday and nickname from their boxes, so loaded values go back unchanged unless
	 * edited; returns null if building fails.
	 */
	private HttpEntity updateUserInfoRequestEntity()
	{
		JSONObject method = new JSONObject();
		try
		{
			method.put("method", "account.updatepeople");

			JSONObject params = new JSONObject();
			// 不需要userId
			params.put("tokenId", tockenid);
			 // Codes not picked this session are null here and so are absent from params.
			 params.put("gender", sexyId); // 性别
			 params.put("birthday", birthdaybox.getText().toString()); // 生日
			 params.put("bloodtype", bloodId); // 血型
			 params.put("maritalstatus", maritalstatusId);
			 params.put("nickname", nicknamebox.getText().toString().trim());//昵称
			
			method.put("params", params);

			Log.d("TEXT", "updatepeople request");
			return new StringEntity(method.toString(), "UTF-8");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
       catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	private void showDialog()
	{
		mProgressDialog = ProgressDialog.show(this, null, "正在请求...");
		// Cancelable, so Back can close it while a request is running.
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}
	private void dismissDialog()
	{
		// Does nothing if no request has shown a dialog yet, or it was already closed or
		// cancelled.
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Lets the user pick a birthday no later than curDate and writes it to the birthday box as
	 * yyyy-MM-dd; a later date shows an error toast and keeps the old value.
	 */
	private void showDateDialog() {
		Calendar calendar = Calendar.getInstance();
		final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View viewContent = inflater.inflate(R.layout.date_picker_dialog, null);
		final MyDatePicker mDatePicker = (MyDatePicker) viewContent.findViewById(R.id.datePicker);
		// The picker opens on today's date, not on the birthday already shown.
		mDatePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_time).setTitle("请选择日期")
				.setView(viewContent)
				.setPositiveButton(getResources().getString(R.string.wicityer_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int year = mDatePicker.getYear();
						// The picker's month is zero-based, so one is added before comparing with
						// curDate and displaying.
						int Month = mDatePicker.getMonth() + 1;
						int dayOfMonth = mDatePicker.getDayOfMonth();
						String[] dates = curDate.split("-");
						System.out.println("dates:" + dates[0] + "  year:"
								+ year);
						// Compares year, then month, then day; a later part decides only when the
						// earlier ones are equal, so with the same year and month a day past
						// today's is rejected, while an earlier month passes without checking the
						// day.
						if (Integer.parseInt(dates[0]) < year) {
							Toast.makeText(
									WicityerUserCenter.this,
									R.string.ent_person_career_datetime_error,
									3000).show();
						} else {
							if (Integer.parseInt(dates[0]) == year) {
								if (Integer.parseInt(dates[1]) < Month) {
									Toast.makeText(
											WicityerUserCenter.this,
											R.string.ent_person_career_datetime_error,
											3000).show();
									return;
								} else if (Integer.parseInt(dates[1]) == Month) {
									if (Integer.parseInt(dates[2]) < dayOfMonth) {
										Toast.makeText(
												WicityerUserCenter.this,
												R.string.ent_person_career_datetime_error,
												3000).show();
										return;
									}
								}
							}
								String month = String.valueOf(Month);
								String day = String.valueOf(dayOfMonth);
								// Pads single digits, e.g. month 3 and day 7 become "03" and "07",
								// matching curDate's yyyy-MM-dd form.
								if (month.length() == 1) {
									month = "0" + month;
								}
								if (day.length() == 1) {
									day = "0" + day;
								}
								mYear = String.valueOf(year);
								mMonth = month;
								mDay = day;
								birthdaybox.setText(new StringBuilder(mYear)
										.append("-").append(mMonth)
										.append("-").append(mDay));
							
						}
					}
				}).setNegativeButton(getResources().getString(R.string.ent_person_career_cancle), null).show();
	}
	
	/**
	 * Sends the address to the server straight away, without waiting for the save button.
	 */
	private void showBindEmailDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Stored in the shared view field that the button handler reads at click time, so it sees
		// the layout of the most recently opened input dialog.
		view = LayoutInflater.from(this).inflate(R.layout.wicityer_bind_email_dialog, null);

		// 设置对话框标题
		builder.setTitle("绑定邮箱");

		builder.setView(view);
		// 添加按钮
		builder.setPositiveButton(R.string.wicityer_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, int which)
			{
				EditText edittext = (EditText) view.findViewById(R.id.editText_email);
				String email = edittext.getEditableText().toString().trim();
				// Empty input keeps the dialog open: setDialogNotShow clears its showing flag so
				// the automatic close after a button click is skipped.
				if (TextUtils.isEmpty(email))
				{
					setDialogNotShow(dialog);
					ShowMes("昵称不能为空！");
				}
				else
				{
					// Restores the flag so the dialog closes normally, even after an earlier empty
					// attempt.
					setDialogShow(dialog);
					
					// Saved before the request so updateEmailEntity can encode it and
					// mBindEmailListener can show it on success.
					bindEmail = email;
					ActiveCodeLoadManager manager = new ActiveCodeLoadManager(WicityerUserCenter.this,WicityerLogin.REG_URL);
					manager.setManagerListener(mBindEmailListener);
					manager.startManager(updateEmailEntity());
				}
			}
		});
		// 添加按钮
		builder.setNegativeButton(R.string.ent_person_career_cancle, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, int which)
			{
				// Restores the flag first; otherwise a dialog kept open by an empty entry would
				// ignore this dismiss.
				setDialogShow(dialog);
				dialog.dismiss();
			}
		});
		// 创建对话框
		builder.show();

	}
	/**
	 * Changes only the nickname box; the new name reaches the server when the save button reads
	 * that box.
	 */
	private void showModifyNickNameDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		view = LayoutInflater.from(this).inflate(R.layout.wicityer_modify_nickname_dialog, null);

		// 设置对话框标题
		builder.setTitle(R.string.wicityer_modify_nickname);

		builder.setView(view);
		// 添加按钮
		builder.setPositiveButton(R.string.wicityer_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, int which)
			{
				EditText edittext = (EditText) view.findViewById(R.id.editText_nickname);
				String newNickname = edittext.getEditableText().toString().trim();
				if (TextUtils.isEmpty(newNickname))
				{
					setDialogNotShow(dialog);
					ShowMes("昵称不能为空！");
				}
				else
				{
					setDialogShow(dialog);
					nicknamebox.setText(newNickname);
				}
			}
		});
		// 添加按钮
		builder.setNegativeButton(R.string.ent_person_career_cancle, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, int which)
			{
				setDialogShow(dialog);
				dialog.dismiss();
			}
		});
		// 创建对话框
		builder.show();

	}
	
	 /**
	  * 设置对话框不关闭
	  */
    private void setDialogNotShow(DialogInterface dialog)
    {
		try
		{
			// The platform Dialog class, the superclass of the AlertDialog passed in, declares the
			// private mShowing flag; while it is false the dismiss that follows a button click
			// returns without closing. If the field is not found the failure is only logged and
			// the dialog closes as usual.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, false);
		} catch (Exception e)
		{
			Log.d("info", "弹出框关闭失败");
		}
    }
    
	 /**
	  * 设置对话框关闭
	  */
   private void setDialogShow(DialogInterface dialog)
   {
		try
		{
			// Sets mShowing back to true so the next dismiss, automatic or explicit, closes the
			// dialog.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e)
		{
			Log.d("info", "弹出框关闭失败");
		}
   }
   private void ShowMes(String mes)
   {
   	Toast.makeText(WicityerUserCenter.this, mes, Toast.LENGTH_SHORT).show();
   }
	/**
	 * Handles the account.updateEmail reply.
	 */
	private OnWebLoadListener<ActiveCode> mBindEmailListener = new OnWebLoadListener<ActiveCode>()
	{
		@Override
		public void OnStart()
		{
			showDialog();
		}

		@Override
		public void OnPaserComplete(ActiveCode t)
		{
			dismissDialog();
			if (t != null)
			{
				String ret = t.getRetCode();
				CommonRetToast.showToast(WicityerUserCenter.this, ret);
				// Shows the new address only when the server took it; the toast above reports the code.
				if (ret.equals(CommonRetCode.SUCCESS.toString()))
					emailbox.setText(bindEmail);
			}
			else
			{
				// A null result means no parsed reply; this toast uses the application context.
				Toast.makeText(WicityerUserCenter.this.getApplication(), "邮箱绑定失败,服务器内部错误!", Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void OnError(String error)
		{
			dismissDialog();
			Toast.makeText(WicityerUserCenter.this, "请求失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void OnCancel()
		{

		}
	};
	
	/**
	 * Encodes the address under USER_SERCRETKEY and adds the token; any exception leaves entity
	 * null, and that null is returned.
	 */
	private HttpEntity updateEmailEntity()
	{
		JSONObject method = new JSONObject();
		StringEntity entity = null;
		try
		{
			method.put("method", "account.updateEmail");

			JSONObject params = new JSONObject();
			params.put("email", EncryptUtil.getInstance().encode(bindEmail,EncryptUtil.USER_SERCRETKEY));
			params.put("tokenId", tockenid);
			method.put("params", params);

			entity = new StringEntity(method.toString(), "UTF-8");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return entity;
	}
}
