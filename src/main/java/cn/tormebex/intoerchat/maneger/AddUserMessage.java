/*
 * Collects a user's profile (name, sex, age, address, vision) on a reused profile layout, with one
 * dialog or popup per field. Each choice updates the row's TextView, sets a numeric index or
 * address string, and then starts a thread running upload_user_message against the endpoint just
 * stored in up_url. Name and sex are also written locally through DatabaseManager. The submit row
 * checks that all five texts are non-empty, sets the "isRevise" flag and opens FragmentTabs.
 * onCreate parses the province/city XML asset, and the address picker needs that data; the age and
 * address lists share myTitleList as their backing list.
 */
package cn.tormebex.intoerchat.maneger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.addressmodel.CityModel;
import cn.tormebex.intoerchat.addressmodel.ProvinceModel;
import cn.tormebex.intoerchat.addressmodel.XmlParserHandler;
import cn.tormebex.intoerchat.database.DatabaseManager;
import cn.tormebex.intoerchat.fragmenttabs.FragmentTabs;
import cn.tormebex.intoerchat.listview.ListViewAddressAdapter;
import cn.tormebex.intoerchat.listview.ListViewAgeAdapter;
import cn.tormebex.intoerchat.listview.User;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AddUserMessage extends Activity implements View.OnClickListener{
	/**
	 * Fetched at the end of onCreate and used only by onTouchEvent to hide the soft keyboard.
	 */
	private InputMethodManager manager = null;
	/**
	 * One instance serves every local read and write here: the submit flag, the stored name and
	 * sex, and the user_name sent in each upload.
	 */
	private DatabaseManager databasemanager = new DatabaseManager();
	
	private TextView addUserName, addUserSex, addUserAge, addUserAddress, addUserVisionMsg;
	private LinearLayout linAddUserName, linAddUserSex, linAddUserAge, linAddUserAddress, linAddUserVisionMsg;
	
	private PopupWindow popupWindowOfUserSex ;
	private PopupWindow popupWindowOfUserAge ;
	private PopupWindow popupWindowOfUserAddress;
	
	private TextView popupwindows_titleView;
	
	private ListView mAgeListView;  
	private ListView mAddressListView;  
	 	  
	String[] mSexList = { "女","男",""};
	String[] mVisionList = { "全盲","半盲","其他"};
	/**
	 * Age labels in display order; the tapped position becomes user_age_index and is sent as a
	 * number, so "31-40岁" at position 2 uploads 2.
	 */
	String[] mAgeList = { "10-20岁","21-30岁","31-40岁","41-50岁","51-60岁","其他"};
	/**
	 * Backing list shared by the age adapter and both address adapters; each picker clears and
	 * refills it before binding, so only one picker's entries are ever in it.
	 */
	private List<User> myTitleList = new ArrayList<User>();
	
	/**
	 * Filled once by initProvinceDatas; the address picker reads its size, so parsing must have
	 * succeeded before that picker opens.
	 */
	List<ProvinceModel> provinceList = null;
	/**
	 * Holds the city list of the province tapped last; the city listener indexes into it by
	 * position.
	 */
	List<CityModel> cityList = null;
	
	/**
	 * Set on a province tap and joined with mCurrentCity once a city is chosen.
	 */
	String mCurrentProvince = "";
    String mCurrentCity = "";

	/**
	 * Province + city + the group suffix, set by the city listener and sent by the upload runnable
	 * as "user_address_name".
	 */
	String user_address = "";
		
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_me);

		// Must run after setContentView, since every findViewById here reads the layout just set.
		initWidget();
		initTitle();
		
		// Loads the province data up front so the address picker can build its list as soon as it
		// opens.
		initProvinceDatas();
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	/**
	 * Shows the layout's title bar with a back button; back opens Login and finishes this activity
	 * instead of returning to the previous screen.
	 */
	private void initTitle() {
		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		titleBar.setVisibility(View.VISIBLE);
		
		TextView titleView = (TextView)findViewById(R.id.title_self_title);
		TextView leftButton = (TextView)findViewById(R.id.left_button);
		leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.demo_common_back_btn_white,0,0,0);
		leftButton.setTextColor(Color.WHITE);
		leftButton.setText("返回");
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddUserMessage.this, Login.class);
				startActivity(intent);
				System.gc();
				// Finishing after startActivity keeps this screen out of the back stack once Login
				// is shown.
				AddUserMessage.this.finish(); 
			}
		});
		
		titleBar.setBackgroundColor(Color.parseColor("#e97b26"));
		titleView.setTextColor(Color.WHITE);
		titleView.setText("完善个人信息");
		
		TextView rightButton = (TextView)findViewById(R.id.right_button);
		rightButton.setVisibility(View.GONE);
	}
	
	/**
	 * Hooks each profile row to onClick and hides the rows of the shared layout that this screen
	 * does not use.
	 */
	public void initWidget() {
		RelativeLayout m_pic = (RelativeLayout)findViewById(R.id.re_avatar);
		m_pic.setVisibility(View.GONE);
		
		addUserName = (TextView)findViewById(R.id.add_user_message_name);
		linAddUserName = (LinearLayout)findViewById(R.id.lin_add_user_message_name);
		linAddUserName.setOnClickListener(this);
		
		addUserSex = (TextView)findViewById(R.id.add_user_message_sex);
		linAddUserSex = (LinearLayout)findViewById(R.id.lin_add_user_message_sex);
		linAddUserSex.setOnClickListener(this);
		
		addUserAge = (TextView)findViewById(R.id.add_user_message_age);
		linAddUserAge = (LinearLayout)findViewById(R.id.lin_add_user_message_age);
		linAddUserAge.setOnClickListener(this);
		
		addUserAddress = (TextView)findViewById(R.id.add_user_message_address);
		linAddUserAddress = (LinearLayout)findViewById(R.id.lin_add_user_message_address);
		linAddUserAddress.setOnClickListener(this);
		
		addUserVisionMsg = (TextView)findViewById(R.id.add_user_message_vision);
		linAddUserVisionMsg = (LinearLayout)findViewById(R.id.lin_add_user_message_vision);
		linAddUserVisionMsg.setOnClickListener(this);
		
		TextView feedback_problem = (TextView)findViewById(R.id.more_feedback_problem);
		feedback_problem.setVisibility(View.GONE);
				
		TextView hrtf_test = (TextView)findViewById(R.id.more_hrtf_test);
		hrtf_test.setVisibility(View.GONE);
		
        TextView revision_history = (TextView)findViewById(R.id.more_revision_history);
        revision_history.setVisibility(View.GONE);

        // The layout's logout view is reused as the submit button; its id is what routes the click
        // to the submit branch of onClick.
        TextView next_button = (TextView) findViewById(R.id.more_logout);
        next_button.setBackgroundColor(Color.rgb(233, 123, 38));
        next_button.setTextColor(Color.rgb(255, 255, 255));
        next_button.setText("提交");
		next_button.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Row clicks open their picker; the submit id runs validation. Any other id is ignored.
		switch (v.getId()) {
		case R.id.lin_add_user_message_name:
			inPutUserAnotherName();
			break;
		case R.id.lin_add_user_message_sex:
			initPopWindowOfUserSex();
			break;
		case R.id.lin_add_user_message_age:
			initPopWindowOfUserAge();
			break;
		case R.id.lin_add_user_message_vision:
			initPopWindowOfUserVision();
			break;
		case R.id.lin_add_user_message_address:
			initPopWindowOfUserAddress();
			break;
		case R.id.more_logout:
			//更新到本地数据库
			String user_another_name = addUserName.getText().toString();
			String user_sex = addUserSex.getText().toString();
			String user_age = addUserAge.getText().toString();			
			String user_address = addUserAddress.getText().toString();
			String user_vision = addUserVisionMsg.getText().toString();
			
			// Checks run in fixed order and only the first empty field is reported. With a name
			// set but sex empty, only the sex message appears, even if age is empty as well.
			if(user_another_name == null || user_another_name.length() <= 0){
				ErrorOfUserMessageNull("用户名为空！");
			}else if(user_sex == null || user_sex.length() <= 0){
				ErrorOfUserMessageNull("用户性别为空！");
			}else if(user_age == null || user_age.length() <= 0){
				ErrorOfUserMessageNull("用户年龄为空！");
			}else if(user_address == null || user_address.length() <= 0){
				ErrorOfUserMessageNull("用户地址为空！");
			}else if(user_vision == null || user_vision.length() <= 0){
				ErrorOfUserMessageNull("视力状况为空！");
			}else{
				// Success only sets the local flag and opens FragmentTabs; field values were
				// already stored or uploaded as each was picked. This activity is not finished, so
				// it stays behind FragmentTabs.
				databasemanager.WriteUserFlagMessage(this, "isRevise", true);
				Intent intent = new Intent();
				intent.setClass(this, FragmentTabs.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Generic one-button alert; it is also reused for upload failures.
	 */
	public void ErrorOfUserMessageNull(String error_message){
		new AlertDialog.Builder(this) 
		.setTitle("错误提示")
		.setIcon(null)
		.setMessage(error_message)
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
			dialog.cancel();
			}
			})
		.show();
	}
	
	/**
	 * Endpoint of the next upload. Each picker writes it just before starting a thread, and the
	 * runnable reads it only when it runs.
	 */
	String up_url = "";
	//Runnable类实现线程
	Runnable upload_user_message = new Runnable(){
       // Runs on a fresh thread per choice, and always sends every field's current value,
       // whichever endpoint up_url names.
       public void run(){
                       try  {  
                    	   // Copied once at the start, so later changes to up_url do not affect a
                    	   // request already under way.
                    	   String url=up_url;
         
                	        //所需要提交的数据
                    	    String user_another_name = addUserName.getText().toString();
                    	    
                            HttpClient httpClient=new DefaultHttpClient();
                            HttpPost httpPost = new HttpPost(url);

                            //设置请求头
                            httpPost.addHeader("Authorization", "your token");
                            httpPost.addHeader("Content-Type", "application/json");
                            httpPost.addHeader("User-Agent", "imgfornote");
                            httpPost.addHeader("charset", "UTF-8");
                     
                            //设置请求字段
                            JSONObject obj = new JSONObject();
                            // The account name comes from local storage and goes with every
                            // upload, presumably to identify whose record is updated.
                            obj.put("user_name", databasemanager.IsStaffReadUsername(AddUserMessage.this));
                            obj.put("user_other_name", user_another_name);
                            // Indexes stay at their initial 0 until a picker sets them, so an
                            // upload sent before a choice carries 0 for that field.
                            obj.put("user_sex", user_sex_index);
                            obj.put("user_age", user_age_index);
                            obj.put("user_address_name", user_address);
                            obj.put("user_eye_condition", user_vision_index);
                            obj.put("group_notice", "该群主要用于讨论盲人视觉辅助眼镜（引途者）的功能以及体验相关事情");

                            // The JSON text is encoded as UTF-8 so the Chinese field values
                            // survive the transfer.
                            StringEntity se = new StringEntity(obj.toString(), "UTF-8");
                            httpPost.setEntity(se);
                     
                            //请求超时时间
                	        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 3000);
                	                	        
                	        //读取超时时间
                	        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 3000); 
                	        
                            //发送请求
                            HttpResponse response = httpClient.execute(httpPost);
                     
                	        // Logs the status code before it is checked; only 200 goes on to parse
                	        // a reply body.
                	        System.out.println("response.getStatusLine().getStatusCode() = " + response.getStatusLine().getStatusCode());

                             //得到应答的字符串，这也是一个 JSON 格式保存的数据
                            if(response.getStatusLine().getStatusCode() == 200){
                            	// Only a 200 reply body is parsed. A missing "upload_result" key
                            	// throws and lands in the catch-all below, like any network
                            	// failure, and the user is told that the upload failed.
                            	String rev = EntityUtils.toString(response.getEntity());
                            	JSONObject json_s = new JSONObject(rev);
                            	
                                //解析收到的字段
                            	if(!json_s.getString("upload_result").equals("true")){
                            		// Success means the string "true" exactly; any other value,
                            		// such as "false" or "1", shows the failure dialog.
                            		runOnUiThread(upload_failed);
                            	}
                            }else{
                            	// Non-200 replies take the same failure path as exceptions, so the
                            	// user sees one message for every kind of failure.
                            	runOnUiThread(upload_failed);
                            }
                  } catch (ClientProtocolException e) {  
                	  // Every catch posts upload_failed to the UI thread, because dialogs cannot
                	  // be shown from this worker thread.
                	  runOnUiThread(upload_failed);
                  } catch (IOException e) {  
                	  runOnUiThread(upload_failed);
                  } catch(Exception e){
                	  // The catch-all also covers JSON errors from building the request and from
                	  // parsing the reply.
                	  runOnUiThread(upload_failed);
                  }  
       }
	};

	//上传失败时告诉用户，这一项没有保存到服务器
	Runnable upload_failed = new Runnable(){
		public void run(){
			// Skips the dialog while the activity is closing, so a slow reply after leaving the
			// screen does not try to show an alert.
			if(!isFinishing()){
				ErrorOfUserMessageNull("上传失败，请检查网络连接");
			}
		}
	};
	
	/**
	 * Prompts for a display name in an editable dialog; confirming saves and uploads it, and
	 * cancel or an empty entry just closes the dialog.
	 */
	public void inPutUserAnotherName() {
		final EditText inputServer = new EditText(this);
        new AlertDialog.Builder(this).setTitle("请输入用户名").setView(inputServer)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                    	String show_name = inputServer.getText().toString();
                       
                    	// An empty entry leaves the current name and uploads nothing.
                    	if(!show_name.equals("")){
                    		// The text is set before the thread starts because the runnable reads
                    		// the name from addUserName, so the new name is the one sent.
                    		addUserName.setText(show_name);   
                    		up_url = "https://service.example/uploadusername/";
                    		Thread m_thread = new Thread(upload_user_message);
							m_thread.start();
        					
        					// The name is stored locally under "userAnotherName" alongside the
        					// upload, whatever the upload's outcome.
        					databasemanager.WriteUserSingleMessage(AddUserMessage.this, "userAnotherName", show_name);
        					dialog.cancel();
                    	}else{
                    		dialog.cancel();
                    	}
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create().show();
    }
	
	// 性别选择
	int user_sex_index = 0;
	/**
	 * Bottom sheet with two sex choices and a cancel button; a choice maps to index 1 or 0, shown
	 * in the row, uploaded and stored locally under "userSex".
	 */
	private void initPopWindowOfUserSex() {
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.personal_information_user_sex, null);
		// The sheet spans the width, fits its content and sits at the bottom.
		popupWindowOfUserSex = new PopupWindow(findViewById(R.id.add_user_message_linearlayout), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindowOfUserSex.setBackgroundDrawable(new BitmapDrawable());
		popupWindowOfUserSex.setContentView(contentView);
		popupWindowOfUserSex.setFocusable(true);
		popupWindowOfUserSex.showAtLocation((View) findViewById(R.id.add_user_message_linearlayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
		TextView charge_title = (TextView)contentView.findViewById(R.id.user_two_texttitle);
		charge_title.setText("选择性别");
		
	    Button btn01 = ((Button)contentView.findViewById(R.id.user_two_button1));
	    btn01.setText("男");
	    btn01.setTextColor(Color.BLUE);
	    btn01.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
            	// The index is set before the thread starts so the JSON carries the new value.
            	user_sex_index = 1;
                addUserSex.setText("男");
                
                up_url = "https://service.example/uploadusersex/";
				Thread m_thread = new Thread(upload_user_message);
				m_thread.start();
				
				databasemanager.WriteUserSingleMessage(AddUserMessage.this, "userSex", 1);
    			popupWindowOfUserSex.dismiss();
            }
          });
	    
	    final Button btn02 = ((Button)contentView.findViewById(R.id.user_two_button2));
	    btn02.setText("女");
	    btn02.setTextColor(Color.BLUE);
	    btn02.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View v){
	        	// The second choice maps to 0, the same as the field's starting value.
	        	user_sex_index = 0;
	            addUserSex.setText("女");
	            
	            up_url = "https://service.example/uploadusersex/";
				Thread m_thread = new Thread(upload_user_message);
				m_thread.start();
				
				databasemanager.WriteUserSingleMessage(AddUserMessage.this, "userSex", 0);
    			popupWindowOfUserSex.dismiss();
	        }
	      });
	    
	   // Cancel only dismisses, leaving the index and row text as they were.
	   final  Button btn03 = (Button)contentView.findViewById(R.id.user_two_button3);
	   btn03.setText("取消");
	   btn03.setTextColor(Color.BLUE);
	   btn03.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                popupWindowOfUserSex.dismiss();
            }
          });
	}
	
	// 年龄选择
	int user_age_index = 0;
	/**
	 * Full-screen age list rebuilt from mAgeList each time it opens; a tap sets user_age_index,
	 * updates the row and uploads.
	 */
	private void initPopWindowOfUserAge() {
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_age_charge, null);
		
		LinearLayout linear_return = (LinearLayout)contentView.findViewById(R.id.listview_age_charge_return);
		linear_return.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                popupWindowOfUserAge.dismiss();
            }
          });
		
		// The age picker fills the screen.
		popupWindowOfUserAge = new PopupWindow(findViewById(R.id.add_user_message_linearlayout), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
		popupWindowOfUserAge.setBackgroundDrawable(new BitmapDrawable());
		popupWindowOfUserAge.setContentView(contentView);
		popupWindowOfUserAge.setFocusable(true);//获取焦点
		popupWindowOfUserAge.showAtLocation((View) findViewById(R.id.add_user_message_linearlayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
		// Clearing is required because the address picker fills the same list; without it, age
		// entries would be appended after old province or city names.
		myTitleList.clear();
		for(int i = 0;i < mAgeList.length;i++){
			User m_user = new User(mAgeList[i]);
	        myTitleList.add(m_user);
		}
		
		ListViewAgeAdapter adapter = new ListViewAgeAdapter(this,R.layout.listview_age_item, myTitleList);
				
		mAgeListView = (ListView)contentView.findViewById(R.id.listview_user_age); //找到布局中的ListView  
		mAgeListView.setAdapter(adapter);//设置适配器  
		mAgeListView.setDivider(new ColorDrawable(Color.GRAY)); 
		mAgeListView.setDividerHeight(1);
		   
		//设置ListView选中事件监听器  
		mAgeListView.setOnItemClickListener(new OnAgeItemClickListenerImpl());			   
	}
	
	//监听当前选中项并获取选中项的索引  
	private class OnAgeItemClickListenerImpl implements AdapterView.OnItemClickListener{  
	     @Override  
	     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
	    	 // The loop only finds the entry equal to position, so a tap on item 3 sets index 3
	    	 // and shows mAgeList[3].
	    	 for(int i = 0;i< myTitleList.size();i++){
	    		if(i == position){
	    			user_age_index = i;
	    			addUserAge.setText(myTitleList.get(i).getName());
	    			
	    			up_url = "https://service.example/uploaduserage/";
					Thread m_thread = new Thread(upload_user_message);
					m_thread.start();
					
	    			popupWindowOfUserAge.dismiss();
	    		}
	    	 }
	     }     
	}
	
	// 视力选择
	int user_vision_index = 0;
	/**
	 * Vision bottom sheet with three choices mapped to 0, 1 and 2 plus cancel; the popup is a
	 * local final so the button listeners can dismiss it.
	 */
	private void initPopWindowOfUserVision() {
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.personal_information_user_vision, null);
		final PopupWindow popupWindowOfUserVision = new PopupWindow(findViewById(R.id.add_user_message_linearlayout), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindowOfUserVision.setBackgroundDrawable(new BitmapDrawable());
		popupWindowOfUserVision.setContentView(contentView);
		popupWindowOfUserVision.setFocusable(true);
		popupWindowOfUserVision.showAtLocation((View) findViewById(R.id.add_user_message_linearlayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
		TextView charge_title = (TextView)contentView.findViewById(R.id.user_vision_texttitle);
		charge_title.setText("视力状况");
		
	    Button btn01 = ((Button)contentView.findViewById(R.id.user_vision_button1));
	    btn01.setText("全盲");
	    btn01.setTextColor(Color.BLUE);
	    btn01.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
            	// Each vision button sets its index before starting the upload so the request
            	// carries the choice just made.
            	user_vision_index = 0;
            	addUserVisionMsg.setText("全盲");
            	
            	up_url = "https://service.example/uploadusereyecondition/";
				Thread m_thread = new Thread(upload_user_message);
				m_thread.start();
    			popupWindowOfUserVision.dismiss();
            }
          });
	    
	    final Button btn02 = ((Button)contentView.findViewById(R.id.user_vision_button2));
	    btn02.setText("半盲");
	    btn02.setTextColor(Color.BLUE);
	    btn02.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View v){
	        	user_vision_index = 1;
		    	addUserVisionMsg.setText("半盲");
		    	
		    	up_url = "https://service.example/uploadusereyecondition/";
				Thread m_thread = new Thread(upload_user_message);
				m_thread.start();
    			popupWindowOfUserVision.dismiss();
	        }
	      });
	    
	   final  Button btn03 = (Button)contentView.findViewById(R.id.user_vision_button3);
	   btn03.setText("其他");
	   btn03.setTextColor(Color.BLUE);
	   btn03.setOnClickListener(new View.OnClickListener(){
          public void onClick(View v){
          	user_vision_index = 2;
        	addUserVisionMsg.setText("其他");
        	
        	up_url = "https://service.example/uploadusereyecondition/";
			Thread m_thread = new Thread(upload_user_message);
			m_thread.start();
			popupWindowOfUserVision.dismiss();
          }
         });
	   
	   // Cancel changes nothing and only closes the sheet.
	   final  Button btn04 = (Button)contentView.findViewById(R.id.user_vision_button4);
	   btn04.setText("取消");
	   btn04.setTextColor(Color.BLUE);
	   btn04.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View v){
	            popupWindowOfUserVision.dismiss();
	        }
	      });
	}
	
	/**
	 * Two-stage address picker in one full-screen popup: the same ListView first lists provinces
	 * and then, after a tap, that province's cities.
	 */
	private void initPopWindowOfUserAddress() {
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_address_charge, null);
		
		RelativeLayout titleBar = (RelativeLayout)contentView.findViewById(R.id.title_bar);
		titleBar.setVisibility(View.VISIBLE);
		
		// Kept in a field so the province listener can change the title to the city prompt.
		popupwindows_titleView = (TextView)contentView.findViewById(R.id.title_self_title);
		TextView leftButton = (TextView)contentView.findViewById(R.id.left_button);
		leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.demo_common_back_btn_white,0,0,0);
		leftButton.setTextColor(Color.WHITE);
		leftButton.setText("返回");
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes the whole picker at either stage; a province tapped without a city
				// leaves the address row unchanged.
				popupWindowOfUserAddress.dismiss();
			}
		});
		
		titleBar.setBackgroundColor(Color.parseColor("#e97b26"));
		popupwindows_titleView.setTextColor(Color.WHITE);
		popupwindows_titleView.setText("选择省份");
		
		popupWindowOfUserAddress = new PopupWindow(findViewById(R.id.add_user_message_linearlayout), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
		popupWindowOfUserAddress.setBackgroundDrawable(new BitmapDrawable());
		popupWindowOfUserAddress.setContentView(contentView);
		popupWindowOfUserAddress.setFocusable(true);
		popupWindowOfUserAddress.showAtLocation((View) findViewById(R.id.add_user_message_linearlayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			
		// Refills the shared list with province names; it reads provinceList, so the XML must have
		// parsed.
		myTitleList.clear();
		for(int i = 0;i < provinceList.size();i++){
			User m_user = new User(provinceList.get(i).getName());
	        myTitleList.add(m_user);
		}
		
		ListViewAddressAdapter adapter = new ListViewAddressAdapter(this,R.layout.listview_address_item, myTitleList);
				
		mAddressListView = (ListView)contentView.findViewById(R.id.listview_user_address); //找到布局中的ListView  
		mAddressListView.setAdapter(adapter);//设置适配器  
		mAddressListView.setDivider(new ColorDrawable(Color.GRAY)); 
		mAddressListView.setDividerHeight(1);
		   
		//设置ListView选中事件监听器  
		mAddressListView.setOnItemClickListener(new OnAddressItemClickListenerImpl());			   
	}
	
	//监听当前选中项并获取选中项的索引  
	private class OnAddressItemClickListenerImpl implements AdapterView.OnItemClickListener{  
	     @Override  
	     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
	    	 // A province tap records its name and city list, then swaps in a new adapter and the
	    	 // city listener, so the next tap on the same ListView picks a city.
	    	 for(int i = 0;i< provinceList.size();i++){
		    		if(i == position){
		    			mCurrentProvince = provinceList.get(i).getName();//省
		    			
		    			cityList = provinceList.get(i).getCityList();
		    			
		    			// The province names are cleared before city names are added, so the city
		    			// adapter lists only this province's cities.
		    			myTitleList.clear();
		    			for(int j = 0;j< cityList.size();j++){
		    				User m_user = new User(cityList.get(j).getName());
		    		        myTitleList.add(m_user);		
		    			}
		    			
		    			popupwindows_titleView.setText("选择城市");
		    			
		    			ListViewAddressAdapter adapter = new ListViewAddressAdapter(AddUserMessage.this,R.layout.listview_address_item, myTitleList);
		    					
		    			mAddressListView.setAdapter(adapter);//设置适配器  
		    			mAddressListView.setDivider(new ColorDrawable(Color.GRAY)); 
		    			mAddressListView.setDividerHeight(1);
		    			   
		    			//设置ListView选中事件监听器  
		    			mAddressListView.setOnItemClickListener(new OnCityItemClickListenerImpl());	
		    			
		    		}
	    	 }
	     }  
	}
	
	//监听当前选中项并获取选中项的索引  
		private class OnCityItemClickListenerImpl implements AdapterView.OnItemClickListener{  
		     @Override  
		     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
		    	 // A city tap completes the address. For province "A" and city "B", the row shows
		    	 // "AB" and user_address becomes "AB" plus the group suffix before the upload
		    	 // starts.
		    	 for(int i = 0;i< cityList.size();i++){
			    		if(i == position){
			    			mCurrentCity = cityList.get(i).getName();
			    			addUserAddress.setText(mCurrentProvince + mCurrentCity);
			    			
			    			user_address = mCurrentProvince + mCurrentCity + "体验交流群";
			    			
			    			// The endpoint is set right before the thread starts so this upload
			    			// goes to the address endpoint.
			    			up_url = "https://service.example/uploaduseraddress/";
							Thread m_thread = new Thread(upload_user_message);
							m_thread.start();
			    			popupWindowOfUserAddress.dismiss();
			    		}
		    	 }
		     }     
	}
	
	/**
	 * Parses the asset "province_data.xml" with SAX into XmlParserHandler's province list. Any
	 * failure is caught and printed, leaving provinceList unset.
	 */
	protected void initProvinceDatas()  
    {  
        AssetManager asset = getAssets();  
        try  
        {  
            InputStream input = asset.open("province_data.xml");  
            // 创建一个解析xml的工厂对象  
            SAXParserFactory spf = SAXParserFactory.newInstance();  
            // 解析xml  
            SAXParser parser = spf.newSAXParser();  
            XmlParserHandler handler = new XmlParserHandler();  
            // SAX parsing is synchronous, so when this returns the handler holds the complete
            // list.
            parser.parse(input, handler);  
            input.close();  
            // 获取解析出来的数据  
            provinceList = handler.getDataList();  
            
            // Walks every province's city list without using the cities.
            for(int i = 0;i < provinceList.size();i++){
                List<CityModel> cityList = provinceList.get(i).getCityList();  
                for(int j = 0;j < cityList.size();j++){
                }
            }
        } catch (Throwable e)  
        {  
            e.printStackTrace();  
        }   
    }  
	
	/**
	 * Taps that reach the activity's own handler, on space no view consumed, hide the soft
	 * keyboard; only ACTION_DOWN triggers it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
	        // Both checks are needed because hideSoftInputFromWindow needs the token of the
	        // focused window, and no view may have focus.
	        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
	        	manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
	                       InputMethodManager.HIDE_NOT_ALWAYS);
	        }
	    }
	    // The base handling still runs, so hiding the keyboard does not alter the event's result.
	    return super.onTouchEvent(event);
	}
	
}
