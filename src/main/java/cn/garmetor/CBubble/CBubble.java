/*
 * Hosts the Cocos2d-x game activity and connects it to the billing SDK, Umeng analytics and a
 * background APK download. onCreate sets the static _instance and builds callback and _hander, so
 * every static helper that uses them needs onCreate to have run first. Purchases started by
 * openpayById come back through callback to ShopHandler's native methods. payItem relays a numeric
 * id to IAPListener on the GL thread. startCustomService passes a URL and file name to
 * DownloadApkService through Common's static fields.
 */
package cn.garmetor.CBubble;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CBubble extends Cocos2dxActivity {
	static {     
	      // Runs once when the class is initialized, so the native library is loaded before
	      // onCreate or any later call can reach native code.
	      System.loadLibrary("cocos2dcpp");
	   } 
	/**
	 * Holds the id parsed by payItem; the GL-thread runnable reads it when it runs, so a newer
	 * payItem call before then replaces the value it sends.
	 */
	static int payid=0;//设置支付代码
	public static CBubble _instance = null;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
		  // Installed before super.onCreate so crashes during startup are logged too; the new
		  // handler captures the current default and passes each exception on to it.
		  Thread.setDefaultUncaughtExceptionHandler(new CatchUnknowExceptionHandler());
	        super.onCreate(savedInstanceState);
	        GameInterface.initializeApp(this);
	        _instance = this;
	     
	        // Raised at start so getDownLoadFileName returns Common.DOWNLOADFILENAME until
	        // DownloadApkService or setDownLoadEnvoriment clears it.
	        Common.isDownload=true;//启动后是第一次下载
	        callback = new GameInterface.IPayCallback() {
                  // Result code 1 counts as success, 2 as failure and any other code as
                  // cancellation; each path ends by showing the matching toast.
                  public void onResult(int resultCode, String billingIndex, Object obj) {
                          String result = "";
                          switch (resultCode) {
                          case 1:
                                  result = "购买道具：[" + billingIndex + "] 成功！";
                                  // Billing indexes "001" to "014" map to item ids 1 to 14, e.g.
                                  // "007" calls nativeBuySuccess(7); an unlisted index makes no
                                  // native call but still shows the success toast.
                                  if(billingIndex.equals("001"))
                                	  ShopHandler.nativeBuySuccess(1);
                                  else if(billingIndex.equals("002"))
                                	  ShopHandler.nativeBuySuccess(2);
                                  else if(billingIndex.equals("003"))
                                	  ShopHandler.nativeBuySuccess(3);
                                  else if(billingIndex.equals("004"))
                                	  ShopHandler.nativeBuySuccess(4);
                                  else if(billingIndex.equals("005"))
                                	  ShopHandler.nativeBuySuccess(5);
                                  else if(billingIndex.equals("006"))
                                	  ShopHandler.nativeBuySuccess(6);
                                  else if(billingIndex.equals("007"))
                                	  ShopHandler.nativeBuySuccess(7);
                                  else if(billingIndex.equals("008"))
                                	  ShopHandler.nativeBuySuccess(8);
                                  else if(billingIndex.equals("009"))
                                	  ShopHandler.nativeBuySuccess(9);
                                  else if(billingIndex.equals("010"))
                                	  ShopHandler.nativeBuySuccess(10);
                                  else if(billingIndex.equals("011"))
                                	  ShopHandler.nativeBuySuccess(11);
                                  else if(billingIndex.equals("012"))
                                	  ShopHandler.nativeBuySuccess(12);
                                  else if(billingIndex.equals("013"))
                                	  ShopHandler.nativeBuySuccess(13);
                                  else if(billingIndex.equals("014"))
                                	  ShopHandler.nativeBuySuccess(14);
                                  break;
                          case 2:
                                  result = "购买失败！";
                                  // On failure only indexes 010 to 014 notify native code: 010,
                                  // 011 and 012 send 111, 013 sends 113 and 014 sends 112, and the
                                  // cancellation branch below uses the same table.
                                  if(billingIndex.equals("011"))
                                	  ShopHandler.nativeBuySuccess(111);
                                  else if(billingIndex.equals("012"))
                                	  ShopHandler.nativeBuySuccess(111);
                                  else if(billingIndex.equals("013"))
                                	  ShopHandler.nativeBuySuccess(113);
                                  else if(billingIndex.equals("014"))
                                	  ShopHandler.nativeBuySuccess(112);
                                  else if(billingIndex.equals("010"))
                                	  ShopHandler.nativeBuySuccess(111);
                                  break;
                          default:
                                  result = "购买取消！";
                                  if(billingIndex.equals("011")) 
                                	  ShopHandler.nativeBuySuccess(111);
                                  else if(billingIndex.equals("012"))
                                	  ShopHandler.nativeBuySuccess(111);
                                  else if(billingIndex.equals("013"))
                                	  ShopHandler.nativeBuySuccess(113);
                                  else if(billingIndex.equals("014"))
                                	  ShopHandler.nativeBuySuccess(112);
                                  else if(billingIndex.equals("010"))
                                	  ShopHandler.nativeBuySuccess(111);
                                  break;
                          }
                          Toast.makeText(CBubble.this, result, Toast.LENGTH_SHORT).show();
                  }
			 };
	        
			// Created on the main thread in onCreate, so it handles messages on that thread's
			// looper; only what == 1 is acted on, and the work is moved to the GL thread via
			// _SINS.runOnGLThread.
			_hander = new Handler() {
		    	@Override
		    	public void handleMessage(Message msg) {
		    		super.handleMessage(msg);
		    		
		    		if (msg.what == 1) { 
		    			_SINS.runOnGLThread(new Runnable() {
		    			    @Override
		    			    public void run() {
		    			    	new IAPListener().updatePropOrCoinNum(payid);
		    				}
		    			});
		    		}
		    	}
		    };
	    }
	 
	 @Override  
	    public void payItem(final String val, String payindex, String paid) { 
	    	// Throws NumberFormatException for a non-numeric val, in which case no message is
	    	// posted; for example "12" stores 12 and posts message 1.
	    	payid = Integer.parseInt(val);
	    	_hander.sendEmptyMessage(1);
	    }
	 
	 static Handler _hander;
	 private static GameInterface.IPayCallback callback;
	 	 
	 public static void openpayById(String code){
		 // Starts the SDK billing flow on the activity; the outcome arrives later through
		 // callback, not as a return value.
		 GameInterface.doBilling(_instance, true, true, code, null, callback);
	 }
	 
	 public static void ensound(String code){
		 // Calls nativeBuySuccess(0) only when the SDK reports music disabled; when music is
		 // enabled it does nothing.
		 boolean isMusicOpen = GameInterface.isMusicEnabled();
		 if(!isMusicOpen){ ShopHandler.nativeBuySuccess(0); }
	 }
	 protected void onResume() {
		    super.onResume();
		    MobclickAgent.onResume(this);
		}
	 protected void onPause() {
		    super.onPause();
		    MobclickAgent.onPause(this);
		}
	 public static void startCustomService(String  url ,String fileName) {  
		 // The file name and URL must be in Common before startService, because DownloadApkService
		 // reads them in onStartCommand rather than from the intent.
		 Common.DOWNLOADFILENAME=fileName;
		 Common.DOWNLOADURL=url;
		 Intent intent = new Intent(_instance,DownloadApkService.class);  
		 _instance.startService(intent);  
		 Common.isDownload=true;
		 }
	 private static boolean isOpenNetwork() {
			ConnectivityManager connManager = (ConnectivityManager)  _instance.getSystemService(Context.CONNECTIVITY_SERVICE);
			if ( connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isAvailable() && connManager.getActiveNetworkInfo().isConnected() ) {
				return true;
			  }
			  return false;
			}
	 
	 /**
	  * SD的路径
	  */
	 public static String getSDPath(){ 
		  return Environment.getExternalStorageDirectory()+"/";
		}
	 public static String getDownLoadFileName(){
		 // Returns null once the download flag is cleared, which DownloadApkService does on
		 // completion or failure.
		 if(Common.isDownload){
		  return Common.DOWNLOADFILENAME;
		 }else{
			 return null ;
		 }
	 }
	// 重置下载标志
	 public static void setDownLoadEnvoriment(){
			 Common.isDownload=false;
		 }
}
