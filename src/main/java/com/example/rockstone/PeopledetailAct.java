/*
 * Shows another user's profile, fetched by the user id passed in the intent, and offers contact by
 * phone, text message or chat. readUserInfo fills the text views from the JSON reply, then loads
 * the head image from a cache directory on external storage, downloading and saving it there first
 * when it is absent. isInAlbumDir checks file names so that reads and writes stay inside that
 * directory. Contact actions need the login flag from preferences; after the login screen returns
 * with code 101, the flag is read again.
 */
package com.example.rockstone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.rockstone.chatActivity.ChatActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class PeopledetailAct extends Activity {

	private TextView tv_username , tv_userInfo ,tv_country, tv_jobintention, tv_skill_tag, 
					tv_jobstatus,tv_declaration,tv_experience,tv_phonenum,
		    		tv_ceducation,tv_regist_date;
	private ImageView userhead_img;	
	private SharedPreferences settings ;
	/**
	 * Holds the cmobexorno preference; only the value exist counts as logged in.
	 */
	private String isLogin="";	
	private String userheadname , userid ;	
	
	private MyWebServiceHelper helper = new MyWebServiceHelper();
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/down_yuantou/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.peopledetail);
		
		settings = getSharedPreferences("hunttingjobinfo", Activity.MODE_PRIVATE);
		isLogin = settings.getString("cmobexorno", "notexist");

	    userid  = getIntent().getStringExtra("userid");
		
		tv_username = findViewById(R.id.tv_username);
		tv_userInfo = findViewById(R.id.tv_userInfo);
		tv_country = findViewById(R.id.tv_country);
		tv_ceducation=findViewById(R.id.tv_ceducation);
		tv_experience=findViewById(R.id.tv_experience);
		tv_skill_tag=findViewById(R.id.tv_skill_tag);
		tv_phonenum=findViewById(R.id.tv_phonenum);
		userhead_img=findViewById(R.id.userheadimg);
		tv_declaration=findViewById(R.id.tv_declaration);
		tv_jobstatus=findViewById(R.id.tv_jobstatus);
		tv_regist_date=findViewById(R.id.tv_regist_date);
		tv_jobintention= findViewById(R.id.tv_jobintention);
		
	   // Without a non-empty userid nothing is loaded, and the views keep their layout defaults.
	   if(userid!=null&&!"".equals(userid))
	   {
	     readUserInfo(userid);
	   }

	}
	
	public void gobackclick(View view){
		finish();
	}
	
	private void readUserInfo(String  userid)
	{		
	  String userinfostr = helper.getCuserinfoById(userid);
	  // Replies that are empty or read null or 0 are treated as no user; the image step below
	  // still runs but finds userheadname unset.
	  if(userinfostr!=null&&!userinfostr.equals("")&&!userinfostr.equals("null")&&!userinfostr.equals("0"))
	  {
		  try {
			  JSONObject  userinfojs = new JSONObject(userinfostr);
			  // optString returns an empty string for missing keys, so absent fields show as blank
			  // text rather than throwing.
			  userheadname = userinfojs.optString("userheadimg");
			  
			  tv_username.setText(userinfojs.optString("cname"));
			  tv_userInfo.setText(userinfojs.optString("csex")+", 身高"+userinfojs.optString("cheight")+"cm"+",体重"+userinfojs.optString("cweight")+"kg");
			  tv_country.setText(userinfojs.optString("hometown"));
			  
			  tv_ceducation.setText(userinfojs.optString("ceducation"));
			  tv_experience.setText(userinfojs.optString("cexperience"));
			  tv_regist_date.setText(userinfojs.optString("regestdate"));
			  tv_declaration.setText(userinfojs.optString("declaration"));
			  
			  tv_jobstatus.setText(userinfojs.optString("jobstatus"));
			  tv_skill_tag.setText(userinfojs.optString("skillslabel"));
			  tv_jobintention.setText(userinfojs.optString("jobintention"));
			  tv_phonenum.setText(userinfojs.optString("ctermobnum"));
			  
		} catch (Exception e) {
			System.out.println(" error  :"+e.getMessage());
		}	  
		  
	  }		  
	  if(userheadname!=null&&!userheadname.equals("")&&!userheadname.equals("null"))
	  {
		File sdcardheadimg = new File(ALBUM_PATH+userheadname);
		// A name whose canonical path leaves the cache directory, such as one starting with ../,
		// ends the method without reading or writing any image.
		if(!isInAlbumDir(sdcardheadimg))
		{
			return;
		}
		// download the head image into the local cache when it is missing
		if(!sdcardheadimg.exists())
		{
		  try {
			String headimgstr = helper.downLoadHeadImg(userheadname);
			JSONObject headimgjs = new JSONObject(headimgstr);
			// The reply carries the image bytes Base64-encoded under dowmhdbuffer.
			String headmgbuf = headimgjs.optString("dowmhdbuffer");
			
			try {
				byte[] buffer = Base64.decode(headmgbuf);
				Bitmap bm = BitmapFactory.decodeByteArray(buffer, 0,
						buffer.length);
				saveFile(bm, userheadname);
			} catch (Exception e) {
				System.out.println("readuserheadimg :"+e.getMessage());
				// Removes anything saveFile may have partly written, so a broken file is not
				// treated as cached next time.
				sdcardheadimg.delete();
			}
			  
		} catch (Exception e) {
			System.out.println("readuserheadimg error : "+e.getMessage());
		}		
	  }		  
		
		// This also runs right after a successful save above, so a fresh download shows at once.
		if(sdcardheadimg.exists())
		{
			try {
			  Bitmap sdcardbm = BitmapFactory.decodeFile(ALBUM_PATH+userheadname);
			  userhead_img.setImageDrawable(new BitmapDrawable(sdcardbm));
			  
			} catch (Exception e) {
				System.out.println("error  :"+e.getMessage());
			}			
		}  
			  
	 }		  
		 
   }
	
	/**
	 * Writes the bitmap as JPEG at quality 80 into the cache directory. mkdir creates only the
	 * last path level, so its parent must already exist. The path check runs before the stream
	 * opens, and finally closes the stream even when compression throws.
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(ALBUM_PATH + fileName);
		if (!isInAlbumDir(myCaptureFile)) {
			throw new IOException("Invalid file name: " + fileName);
		}
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}

	/**
	 * Canonical paths resolve .. segments and links before the comparison. The appended separator
	 * stops a sibling such as down_yuantou_old/ from passing the prefix test; any resolution error
	 * counts as outside.
	 */
	private static boolean isInAlbumDir(File file) {
		try {
			String base = new File(ALBUM_PATH).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Shared click handler for the contact views: a logged-out user goes to LoginAct with code
	 * 101, otherwise the clicked view's id picks the phone dialog or the chat screen.
	 */
	public void contactOnclik(View view) {
		if (!isLogin.equals("exist")) {
			Intent intent = new Intent(this, LoginAct.class);
			startActivityForResult(intent, 101);
		} else if(view.getId()==R.id.call_tv){
			final Dialog dialog = new Dialog(this,R.style.Dialog_Fullscreen);
			dialog.setContentView(R.layout.contact_bterm_dialog);
			
			dialog.show();
			Window  mWindow = dialog.getWindow();
			mWindow.setWindowAnimations(R.style.popWindow_animation);
			mWindow.setGravity(Gravity.BOTTOM);			
			mWindow.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			
			dialog.setCanceledOnTouchOutside(false);
			TextView tv_joblinkphone = dialog.findViewById(R.id.tv_joblinkphone);
			tv_joblinkphone.setText(tv_phonenum.getText());
			
			LinearLayout im_cancel = dialog
					.findViewById(R.id.ly_cancel);
			im_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {				
					dialog.dismiss();
				}
			});
			TextView tv_call = dialog.findViewById(R.id.tv_call);
			TextView tv_message = dialog.findViewById(R.id.tv_message);
			OnClickListener onClickListener = new OnClickListener(){

				@Override
				public void onClick(View v) {										
					if(v.getId()==R.id.tv_call)
					{
					  // The number is the displayed text set by readUserInfo; ACTION_VIEW with a
					  // tel: URI opens the dialer instead of placing the call.
					  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+tv_phonenum.getText())));
					}else if(v.getId()==R.id.tv_message)
					{
					  startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+tv_phonenum.getText())));
					}
				}					
			};
			tv_call.setOnClickListener(onClickListener);
			tv_message.setOnClickListener(onClickListener);			
		}else if(view.getId()==R.id.IM_iv){
		  
		    // The check is on userid, but the chat id is built from the displayed phone number
		    // with a c prefix, e.g. 12345 becomes c12345.
		    if(userid!=null&&!userid.equals("")&&!userid.equals("null"))
		    {
		     Intent intent = new Intent(PeopledetailAct.this, ChatActivity.class); 
			 intent.putExtra("chatType", 1); 
			 intent.putExtra("userId", "c"+tv_phonenum.getText().toString()); 
		     startActivity(intent);
		    }else{
		      SimpleToast simpleToast = new SimpleToast(PeopledetailAct.this,  "该联系人暂未开通在线聊天功能，请选择其他联系方式");
		      simpleToast.setGravity(Gravity.CENTER, 0, 0);
		      simpleToast.show();
		    }		    		   
		}	
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The flag is read again whatever the result code, so a login made on that screen takes
		// effect on the next contact tap.
		if (requestCode == 101) {
			settings = getSharedPreferences("hunttingjobinfo", Activity.MODE_PRIVATE);
			isLogin = settings.getString("cmobexorno", "notexist");
		}
	}

}
