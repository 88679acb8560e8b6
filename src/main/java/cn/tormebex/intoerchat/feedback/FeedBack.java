/*
 * Lets the user type up to 140 characters of feedback and sends it as a JSON POST together with a
 * username read through DatabaseManager, then reports the outcome in a dialog. Each valid click
 * shows a progress dialog and starts two threads. runnable performs the request and posts a what
 * code to feedback_handler. delay_runnable waits ten seconds and posts code 3 if checkIndex is
 * still 0. feedback_handler runs on the main thread: it cancels the progress dialog, records the
 * outcome in checkIndex and shows the success or failure dialog.
 */
package cn.tormebex.intoerchat.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.database.DatabaseManager;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FeedBack extends Activity implements View.OnClickListener{
	public String feedback_msg;
	public EditText feedBackMsg;
	/**
	 * Built with the activity; used only to read the username that goes into the request.
	 */
	public DatabaseManager databaseManager = new DatabaseManager();
	/**
	 * PleaseWaitting replaces this on each submission and every handled result code cancels it, so
	 * it must be set before either worker thread starts.
	 */
	private ProgressDialog myPrograssDialog;
	/**
	 * Set to 0 when a submission starts and stays 0 until the handler records a result: 1
	 * accepted, 2 rejected by server, 3 transport, status or parse failure. Only the timeout
	 * runnable reads it.
	 */
	private int checkIndex = 0;
	/**
	 * Last upload_result read from a 200 response; it is written and read only on the network
	 * thread.
	 */
	private boolean checkResult = false;
	
	/**
	 * Timeout guard: after 10000 ms (ten seconds), a checkIndex still at 0 means the handler has
	 * recorded no result yet.
	 */
	Runnable delay_runnable = new Runnable(){
		@Override
		public void run() {
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(checkIndex == 0){//if no response check time delay
		         Message message = new Message();
		         message.what = 3;                               
		         feedback_handler.sendMessage(message);
			}
		}		
	};
	
	/**
	 * Sends one request and maps the outcome to a handler code: 0 if accepted, 1 if rejected by
	 * the server, and 2 for any status other than 200 or any exception.
	 */
	Runnable runnable = new Runnable(){
		@Override
		public void run() {
    		try {
    			String url = "http://feedback.example/uploadfeedback/";
    			HttpPost httpPost = new HttpPost(url);
    			
    			httpPost.addHeader("Authorization", "your token");
    			httpPost.addHeader("Content-Type", "application/json");
    			httpPost.addHeader("User-Agent", "imgfornote");
    			httpPost.addHeader("charset", "UTF-8");
    			JSONObject obj = new JSONObject();
    			// The body is {"user_name": ..., "feedback_message": ...}, where the message is
    			// the text captured in onClick before this thread started.
    			obj.put("user_name", databaseManager.IsStaffReadUsername(FeedBack.this));
    			obj.put("feedback_message", feedback_msg);
    			
    			// UTF-8 encoding keeps Chinese text intact in the body.
    			StringEntity se = new StringEntity(obj.toString(),"UTF-8");
    			httpPost.setEntity(se);
    			            
    			HttpClient httpClient = new DefaultHttpClient();
    			// Blocking call; it runs on this worker thread because Android forbids network
    			// access on the main thread.
    			HttpResponse response = httpClient.execute(httpPost);
    			
    			if(response.getStatusLine().getStatusCode() == 200){
    				String rev = EntityUtils.toString(response.getEntity());
    				// Only a 200 body is parsed. getBoolean throws if upload_result is missing or
    				// not a boolean, and the last catch turns that into code 2.
    				JSONObject obj1 = new JSONObject(rev);
    				checkResult = obj1.getBoolean("upload_result");
    				System.out.println("checkResult = " + checkResult);
    				if(checkResult == true){
    				     Message message = new Message();
    				     message.what = 0;                               
    				     feedback_handler.sendMessage(message);
    				}else{
    					Message message = new Message();
	                    message.what = 1;                             
	                    feedback_handler.sendMessage(message);
    				}
    			}else{
    				Message message = new Message();
                    message.what = 2;                             
                    feedback_handler.sendMessage(message);
    			}
    		} catch (ClientProtocolException e) {
    	        Message message = new Message();
                message.what = 2;                               
                feedback_handler.sendMessage(message);
    		} catch (IOException e) {
    	        Message message = new Message();
                message.what = 2;                               
                feedback_handler.sendMessage(message);
    		} catch (Exception e) {
    	        Message message = new Message();
                message.what = 2;                               
                feedback_handler.sendMessage(message);
    		}
		}
		
	};

	/**
	 * Created on the main thread while the activity is built, so its messages run there and may
	 * touch views and dialogs.
	 */
	private Handler feedback_handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 0:
                myPrograssDialog.cancel();
                checkIndex = 1;
                FeedBackSuccess();//提交成功
				break;
			case 1:
                myPrograssDialog.cancel();
                checkIndex = 2;
                FeedBackFail();
				break;
			case 2:
                myPrograssDialog.cancel();
                checkIndex = 3;
                FeedBackFail();
				break;
			// Timeout code from delay_runnable; unlike the other codes, it leaves checkIndex
			// unchanged.
			case 3:
                myPrograssDialog.cancel();
                FeedBackFail();
				break;
			default:
				break;
			}
			
    	}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intoer_feedback);
		
		initTitle();
		
		TextView textView = (TextView)findViewById(R.id.intoer_feedback_button);
	    textView.setOnClickListener(this);
	}
	
	private void initTitle(){
		RelativeLayout titleBar = (RelativeLayout)findViewById(R.id.title_bar);
		titleBar.setVisibility(View.VISIBLE);
		TextView titleView = (TextView)findViewById(R.id.title_self_title);
		TextView leftButton = (TextView)findViewById(R.id.left_button);
		leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.demo_common_back_btn_white,0,0,0);
		leftButton.setTextColor(Color.WHITE);
		leftButton.setText("返回");
		leftButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				FeedBack.this.finish();
			}
			
		});
		titleBar.setBackgroundColor(Color.parseColor("#e97b26"));
		titleView.setTextColor(Color.WHITE);
		titleView.setText("用户反馈");
		TextView rightButton = (TextView)findViewById(R.id.right_button);
		rightButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.intoer_feedback_button:
			feedBackMsg = (EditText)findViewById(R.id.intoer_feedback_msg);
			feedback_msg = feedBackMsg.getText().toString();
			// Accepts 1 to 140 chars as String.length counts them. For example, 141 chars brings
			// up the over-limit dialog, and an empty field brings up the empty-content dialog.
			if(feedback_msg != null && feedback_msg.length() > 0 && feedback_msg.length() <= 140){
				// The progress dialog is shown and checkIndex is reset before the threads start,
				// so the handler has a dialog to cancel and the timer starts from 0.
				PleaseWaitting();
				checkIndex = 0;
				
				Thread internet = new Thread(runnable);
				internet.start();
				Thread delay = new Thread(delay_runnable);
				delay.start();
			}else if(feedback_msg.length() > 140){
				new AlertDialog.Builder(this)
			   .setTitle("提示")//提示框标题
			   .setIcon(null)//提示框的图标
			   .setMessage("反馈内容超出140字数限制")//要显示的信息
			   //设置确定按钮
			   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int i) {
						dialog.cancel();
				    }
			   }).show();//在按键响应事件中显示此对话框
			}else{
				new AlertDialog.Builder(this)
			   .setTitle("提示")//提示框标题
			   .setIcon(null)//提示框的图标
			   .setMessage("反馈内容不能为空")//要显示的信息
			   //设置确定按钮
			   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int i) {
						// Clears the field and puts focus back on it for a new entry.
						feedBackMsg.setText("");
						feedBackMsg.requestFocus();
				    }
			   }).show();//在按键响应事件中显示此对话框
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Skips the dialog when the activity is finishing, because a result can arrive after the user
	 * has left the screen.
	 */
	public void FeedBackSuccess(){
		// 用户已经离开这个界面，结果不再显示
		if (isFinishing()) {
			return;
		}
		new AlertDialog.Builder(this)
	   .setTitle("提示")//提示框标题
	   .setIcon(null)//提示框的图标
	   .setMessage("提交成功")//要显示的信息
	   //设置确定按钮
	   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int i) {
				dialog.cancel();
				// The input is emptied only after a successful submission; on failure the text
				// stays so it can be sent again.
				feedBackMsg.setText("");
		    }
	   }).show();//显示此对话框
	}
	
	public void FeedBackFail(){
		if (isFinishing()) {
			return;
		}
		new AlertDialog.Builder(this)
	   .setTitle("提示")//提示框标题
	   .setIcon(null)//提示框的图标
	   .setMessage("提交失败，请检查网络后重新提交")//要显示的信息
	   //设置确定按钮
	   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int i) {
				dialog.cancel();
		    }
	   }).show();//显示此对话框
	}
	
	/**
	 * Builds a new spinner dialog for each submission and stores it in myPrograssDialog for the
	 * handler to cancel.
	 */
	public void PleaseWaitting(){
		myPrograssDialog = new ProgressDialog(this);
		myPrograssDialog.setTitle("loading");
		myPrograssDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myPrograssDialog.setMessage("提交中，请稍等......");
		myPrograssDialog.show();
	}

}
