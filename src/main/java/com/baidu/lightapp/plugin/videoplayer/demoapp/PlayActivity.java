/*
 * Plays a camera's live stream through the native player. onCreate reads username and passwd from
 * the launching Intent and builds a request URL from them. A worker thread fetches the JSON reply
 * and posts a status code to a local Handler. That Handler either shows a message and finishes on
 * -1, -2 or -3, or hands the returned url to LivePlayerControl and starts it. Player callbacks
 * store state in fields such as mCurPlayerStatus and forward messages to mUIHandler, so their
 * logging runs on the main thread; onPause and onDestroy close and exit the player unless its
 * status is PLAYER_INIT, and onResume starts it again from m_strPlayUrl.
 */
package com.baidu.lightapp.plugin.videoplayer.demoapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.glview.GL2RenderJNIView;
import com.baidu.lightapp.plugin.videoplayer.coreplayer.BMediaController;
import com.baidu.lightapp.plugin.videoplayer.coreplayer.Constants;
import com.baidu.lightapp.plugin.videoplayer.coreplayer.LivePlayerControl;
import com.baidu.lightapp.plugin.videoplayer.coreplayer.LivePlayerControllerListener;
import com.cylelor.hao.yasm.R;
import com.cylelor.yasm.utils.StreamTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the player listener itself and registers as playerctrl's listener in onCreate, so the
 * callback methods at the end of the class receive player events.
 */
public class PlayActivity extends Activity implements View.OnClickListener, LivePlayerControllerListener{

	private static final String TAG = "PlayActivity";
    private int SCREEN_WITH ;
    private long lastTouchTime;

	static{

		// The native libraries are loaded once, in this order, when the class is initialised,
		// before any instance exists.
		System.loadLibrary("audioels");

		System.loadLibrary("gl2jni");


		System.loadLibrary("ffmpeg");

		System.loadLibrary("liveplayer");
	}
    
	private RelativeLayout               playBrowser ;
    private TextView                     debugView ;                              //调试输出信息显示   
    private ScrollView					 svResult;								  //输出
    private String vpath = "/sdcard/video/video.mp4";    //影片的路径

    private BMediaController        	mControllerBar = null;					
    private ProgressDialog              progressDialog;							//无限等待的进度条dialog
    private LivePlayerControl          	playerctrl = null ;						//直播播放控制类
    /**
     * Last status reported through onPlayStatusChanged. It starts as PLAYER_IDLE, which is not
     * PLAYER_INIT, so onPause and onDestroy close the player even before any status has arrived.
     */
    private LivePlayerControl.PLAYER_STATUS   mCurPlayerStatus = LivePlayerControl.PLAYER_STATUS.PLAYER_IDLE;
    private int mCurrentPosition = 0;
    private boolean              isSource = false;
    private int                   srcType = 1;       //播放的方式
    
    private boolean     enableRoom = true ;
  
    private LinearLayout videodisplay;
    
    private static final int MSG_PLAYER_STATUS_CHANGED = 3;					//播放状态发生变化的消息
    private static final int MSG_UPDATE_CURRPOSITION = 4;					//播放位置发生改变的消息
    private static final int MSG_CACHE_STATUS_CHANGED = 5;					//播放器缓存数据状态发生变化的消息
    private static final int MSG_UPDATE_CACHE_PROGRESS = 6;
    private static final int MSG_TOTAL_CACHE_PROGRESS = 7;
    private static final int MSG_PLAY_TASK = 2;
    private static final int MSG_UPDATE_DURATION = 8;
    private static final int CONTROLLER_SEEKTO = 109 ;                                 //拖动进度条时
    /**
     * Written by onCacheStatusChanged before MSG_CACHE_STATUS_CHANGED is sent, and read by
     * mUIHandler when that message is handled.
     */
    private LivePlayerControl.CACHE_STATUS    mCacheStatus;                       // 当前缓存状态
    
    /**
     * Empty until the worker thread in onCreate stores the url from the JSON reply; onResume only
     * restarts the player while it is non-empty.
     */
    private String   m_strPlayUrl  = "";  
    private String m_strToken = "YOUR_ACCESS_TOKEN";
    private String m_devID = "137892523611";
    private String username;
    private String passwd;
    
    /**
     * Replaced in onCreate by a single request URL built from the Intent extras; only index 0 is
     * ever read.
     */
    String []playSources = {
			"http://www.iermu.com/svideo/4425243d0e7e313d616bdd4bf3cc1f95/878364372"
			};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.playcontroller);
        
        //接收外界传来的usname和paaswd
        Intent it=getIntent();
        Bundle bundle = it.getExtras();
        
        // Both extras must be present: a missing key makes bundle.get return null, and the
        // toString call then throws a NullPointerException.
        username = bundle.get("username").toString();
        passwd = bundle.get("passwd").toString();
        
        videodisplay = (LinearLayout) findViewById(R.id.videodisplay);
        
        // The request puts username in the shareid parameter and passwd in the uk parameter.
        playSources = new String[]{"https://api.iermu.com/v2/pcs/device?method=liveplay&shareid="+username+"&uk="+passwd};
        playerctrl = new LivePlayerControl() ;
		progressDialog = new ProgressDialog(PlayActivity.this);
		progressDialog.setMessage("Loading...");
		// The dialog stays up until the reply handler cancels it, and onResume reads isShowing to
		// tell whether that first start has happened yet.
		progressDialog.show();
		
		mView = new GL2RenderJNIView(getApplication());
		
        videodisplay.addView(mView);    
    
		playerctrl.setControllerListener(PlayActivity.this);  //设置直播播放状态监听
		// Created on the main thread, so messages from the worker thread are handled there;
		// message.what carries either a negative error code or the positive status from the reply.
		final  Handler myHandler = new Handler(){
			@Override
			public void handleMessage(Message message) {

				if(m_strPlayUrl == null){
					return ;
				}
				switch(message.what){
				// -3 is sent for any exception and for any status that is neither 0 nor has bit
				// 0x04 set, for example a negative status or 3.
				case -3:
					Toast.makeText(getApplicationContext(), "摄像头故障! ", 200).show() ;
					progressDialog.cancel();
					try{
						finish() ;
					}catch (Throwable throwable) {
						throwable.printStackTrace();
					}
					break ;
				
				// -2 is sent when the reply body is an empty string.
				case -2:
					progressDialog.cancel();
					
				
					Toast.makeText(getApplicationContext(), "摄像头已关闭分享! ", 200).show() ;
					try{
						finish() ;
					}catch (Throwable throwable) {
						throwable.printStackTrace();
					}
					break ;
					
				// -1 is sent when the reply's status is 0.
				case -1:
					progressDialog.cancel();
					
					Toast.makeText(getApplicationContext(), "摄像头离线,请稍后再试! ", 200).show() ;
					try{
						finish() ;
					}catch (Throwable throwable) {
						throwable.printStackTrace();
					}
					break ;
					
				// Any other code is a status of 5 or more with bit 0x04 set; m_strPlayUrl was
				// stored before that message was sent, so the player starts on it.
				default:
					progressDialog.cancel();
					
					playerctrl.setVideoPath(m_strPlayUrl); // 播放url
					playerctrl.start();
					progressDialog.cancel();
					break ;
				}
	        }
		} ;
        
        // The network request runs off the main thread. Exceptions, such as invalid JSON, a
        // non-numeric status or a missing url, send -3.
        new Thread(new Runnable() {
            @Override
            public void run() {
            	String strTemp = "";	
                try {						
					strTemp = StreamTool.getJsonString(playSources[0]);
					if(strTemp.equals(""))
					{
						Message msg = new Message();
	                    msg.what = -2;
	                    myHandler.sendMessage(msg);
					}
					else{
						JSONObject object = new JSONObject(strTemp);
						// status is tested as a bit field. For example, 6 (binary 110) has bit
						// 0x04 set and is at least 5, so its url is used, while 3 (binary 011)
						// lacks the bit and sends -3.
						int status = Integer.parseInt(object.getString("status"));
						if(status > 0 && (status & 0x04) == 0x04) {		
							if(status >= 5)
							{
								try{
																	
									// Set before the message is queued, so the handler finds the
									// url in place when the message runs.
									m_strPlayUrl = object.getString("url");
									Log.d("liveplay","url is "+m_strPlayUrl);
									Message msg = new Message();
									msg.what = status;
									myHandler.sendMessage(msg); 									
								}catch (JSONException e) {
									e.printStackTrace();
									myHandler.sendEmptyMessage(-3);
								}
							}
																	
						}else if(status == 0)
						{
							// Only changes what the log line after the try block prints.
							strTemp = "-1" ;
						    Message msg = new Message();
						    msg.what = -1;
						    myHandler.sendMessage(msg);
						}
						else{
							Message msg = new Message();
					        msg.what = -3;
					        myHandler.sendMessage(msg);
						 }
					}
				}catch (Exception e) {
	                e.printStackTrace();
	                myHandler.sendEmptyMessage(-3);
	            }            
	            Log.d("ret2","url is "+strTemp);
	     	
				
            }
        }).start();
        
       
        
        // Display width in pixels, read from the default display.
        SCREEN_WITH = ((WindowManager) getSystemService(PlayActivity.this.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        debugView = (TextView)findViewById(R.id.debugView) ;
        svResult = (ScrollView)findViewById(R.id.debugScrollView) ;
    }
    
    
    GL2RenderJNIView mView;



	/**
	 * The first call only sets isSource. Each later call hides playBrowser, reopens the player on
	 * m_strPlayUrl and shows the first source in a toast.
	 */
	private void playVideo() {
    	if(isSource) {
            playBrowser.setVisibility(View.INVISIBLE);
            playerctrl.close() ;    
            playerctrl.setVideoPath(m_strPlayUrl); //播放url 
            // close comes before setVideoPath, and start is called only when playerstatus reports
            // STOPPED or IDLE.
            if(playerctrl.playerstatus() == LivePlayerControl.PLAYER_STATUS.PLAYER_STOPPED || playerctrl.playerstatus() == LivePlayerControl.PLAYER_STATUS.PLAYER_IDLE)
            {
            	playerctrl.setLogLevel(Constants.LOGLEVEL.LOG_LEVEL_E);  //设置log级别
                playerctrl.start();
            }                
           
            Toast.makeText(getApplicationContext(), playSources[0], Toast.LENGTH_SHORT).show();
        }        
    	isSource = true;
    	srcType = 1 ;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
	
    @Override
    public void onClick(View arg0) {
    
    } 
 
   

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        return false;
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    		
    	System.out.println("PlayAcitvity::onPause "); 
    	// PLAYER_INIT is the only status for which the player is left open; onDestroy repeats the
    	// same check.
    	if(mCurPlayerStatus != LivePlayerControl.PLAYER_STATUS.PLAYER_INIT) {
    	    playerctrl.close();
    	    playerctrl.exit();
    	}
    } 

    @Override
	protected void onResume() {
		super.onResume();
		System.out.println("PlayAcitvity::onResume ");
		// A player that onPause closed plays the live URL again. While the loading dialog shows, the
		// reply handler has yet to start it.
		if(m_strPlayUrl.length() > 0 && !progressDialog.isShowing() && mCurPlayerStatus != LivePlayerControl.PLAYER_STATUS.PLAYER_INIT) {
			playerctrl.setVideoPath(m_strPlayUrl);
			playerctrl.start();
		}

	}
    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	System.out.println("PlayAcitvity::onDestroy "+mCurPlayerStatus); 
    	if(mCurPlayerStatus != LivePlayerControl.PLAYER_STATUS.PLAYER_INIT) {
    	    playerctrl.close();
    	    playerctrl.exit();
    	}
    }
    
    @Override
    protected void onStop(){
    	super.onStop();
    	System.out.println("PlayAcitvity::onStop "+mCurPlayerStatus);
    }

    /**
     * Built on the main thread when the activity is constructed, so messages sent from the
     * listener callbacks are handled there; it only logs.
     */
    private final Handler mUIHandler = new Handler(){
    	@Override
    	public void handleMessage(Message message)
    	{
    		switch(message.what)
    		{
    		case MSG_PLAYER_STATUS_CHANGED:
    			
    			Log.e(TAG, "playStatus: " + mCurPlayerStatus);
    			
    			if(null == mUIHandler)
    				return;
    			
			break;
    		case MSG_CACHE_STATUS_CHANGED:
    			
				
    			// Reads the field rather than message.obj, so it shows the status current when the
    			// message is handled.
    			if(mCacheStatus == LivePlayerControl.CACHE_STATUS.CACHE_START) {
    				System.out.println(" PlayAcitvity::  start cache  ");
    			}else if(mCacheStatus == LivePlayerControl.CACHE_STATUS.CACHE_END) {
    				System.out.println(" PlayAcitvity::  end cache  ");
    			}
				

    			break;
    			
    		case MSG_UPDATE_CACHE_PROGRESS:
    			System.out.println("PlayAcitvity:: update cache progress " + message.arg1);
    			// A progress of 100 is only printed. Any other value, such as 42, is printed and
    			// also logged.
    			if(message.arg1 == 100)
    				break;
    			
    			Log.e(TAG, "msg.arg : " + message.arg1);

    			break;
    			
    		default:break;
    		}
    	}
    	
    };


	@Override
	public void onPlayStatusChanged(LivePlayerControl.PLAYER_STATUS status, int nPTS, int nDTS) {
		// Stored before the message is queued, so onPause and onDestroy see the newest status even
		// before mUIHandler runs.
		mCurPlayerStatus = status;
        if(null != mUIHandler) {
            Message msg = new Message();
            msg.what = MSG_PLAYER_STATUS_CHANGED;
            msg.obj = status;
        	mUIHandler.sendMessage(msg);
        }
        
	}

    public void setRoomable(boolean enable) {
    	enableRoom = enable;
    }
	
	/***************************************播放缓存状态监听函数********************************************************/
	@Override
	public void onCacheStatusChanged(LivePlayerControl.CACHE_STATUS status) {
		mCacheStatus = status;
        if(null != mUIHandler) {
            Message msg = new Message();
            msg.what = MSG_CACHE_STATUS_CHANGED;
            msg.obj = status;
        	mUIHandler.sendMessage(msg);
        }
	}

	@Override
	public void onCachingUpdate(int position) {
		Log.e(TAG, "cache: " + position);
		if(null != mUIHandler) {
            Message msg = new Message();
            msg.what = MSG_UPDATE_CACHE_PROGRESS;
            msg.arg1 = position ;
            mUIHandler.sendMessage(msg);
        }

	}

	@Override
	public void onError(int what) {

		// Every error code shows the offline message and finishes the activity; what is not read.
		Toast.makeText(getApplicationContext(), "摄像头离线,请稍后再试! ", 200).show() ;
		finish() ;
	}

	@Override
	public void onDebugInfoUpdate(String info)
	{
		// Debug text is appended only while the scroll view is visible. The scroll is posted so
		// that it runs after the appended text has been laid out.
		if(svResult.getVisibility() == View.VISIBLE) {
			
			debugView.append(info+"\n") ;
			svResult.post(new Runnable() {
			  @Override
			  public void run() {
				  svResult.fullScroll(ScrollView.FOCUS_DOWN);
			  }
			});
		}
	}

	/**
	 * Position and duration updates are ignored.
	 */
	@Override
	public void onPositionUpdate(int postion) {

	}

	@Override
	public void onDurationUpdate(int duration) {

	}

	
	
}
