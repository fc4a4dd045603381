/*
 * Downloads an APK in the background and opens the system installer when it finishes.
 * onStartCommand copies the URL and file name from Common, targets garmetorDownload/<name>.apk on
 * external storage, posts a progress notification and starts a worker thread running
 * downloadRunnable. The worker calls downloadToFile, then sends one message to downloadHandler on
 * the main thread. The handler installs on success or shows a failure notice, then clears
 * Common.isDownload and stops the service. Stopping the service clears flag, which aborts the copy
 * loop.
 */
package cn.garmetor.CBubble;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.abcs.xiaohuoban.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

 @SuppressLint("HandlerLeak")
public class DownloadApkService extends Service
{
  private static final int DOWNLOAD_COMPLETE = 0;
  private static final int DOWNLOAD_FAIL=1 ;

/**
 * Volatile because onDestroy writes it on the main thread while the download loop reads it on the
 * worker thread.
 */
public volatile boolean flag=true;//标志位
Context context=this;
  private String urlPath = null;
  private String fileName=null;
  private File downloadDir = null;
  private File downloadFile = null;
  private NotificationManager downloadNotificationManager = null;
  private Notification downloadNotification = null;
  private PendingIntent downloadPendingIntent = null;

  private Handler downloadHandler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case DOWNLOAD_COMPLETE:
        Uri uri = Uri.fromFile(downloadFile);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The new-task flag is required because the activity is started from a service rather than
        // an activity context.
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
        DownloadApkService.this.startActivity(installIntent);
        Common.isDownload=false;
        DownloadApkService.this.stopSelf();//停掉服务自身

        break;
      case DOWNLOAD_FAIL:
    	  
    	  // Reuses notification id 0, so the failure text replaces the progress entry instead of
    	  // adding another.
    	  downloadNotification = Notification.Builder.recoverBuilder(DownloadApkService.this, downloadNotification).setContentTitle(fileName).setContentText("下载失败").setContentIntent(downloadPendingIntent).build();
    	  downloadNotificationManager.notify(0, downloadNotification);
    	  Common.isDownload=false;
    	  DownloadApkService.this.stopSelf();//停掉服务自身
    	  break;
      default:
    	  Common.isDownload=false;
          DownloadApkService.this.stopSelf();//停掉服务自身
    	  break;
      }
    }
  };

public IBinder  onBind(Intent intent){
      return null;
  }

@Override
  public void onCreate() {
      Log.e("info", "onCreate!");
      super.onCreate();

  }

@Override
  public void onDestroy() {
	  
      super.onDestroy();
       flag = false;
  }

@Override
  public void onStart(Intent intent, int startId) {
      Log.e("service", "onstart");

  }

@Override
  public int onStartCommand(Intent intent, int flags, int startId) {
	  
		  this.urlPath=Common.DOWNLOADURL;
		  this.fileName=Common.DOWNLOADFILENAME;
		  // If external storage is not mounted, downloadDir stays null on a fresh service, so the
		  // worker's exists() call throws and the download is reported as DOWNLOAD_FAIL.
		  if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		  {
			    // 如果SD卡根目录已挂载
		    	 this.downloadDir = new File( Environment.getExternalStorageDirectory(),"garmetorDownload/");
		    	 this.downloadFile = new File(this.downloadDir.getPath(),this.fileName + ".apk");
  }
		 
    this.downloadNotificationManager = 
      (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
    this.downloadNotification = new Notification();

    this.downloadNotification.icon = R.drawable.icon;
    this.downloadNotification.tickerText = "开始下载";
//    DownloadApkService.this.fileName是对应消息栏对应消息主题内容
    this.downloadNotification = Notification.Builder.recoverBuilder(this, this.downloadNotification).setContentTitle(this.fileName).setContentText("0%").setContentIntent(this.downloadPendingIntent).build();
    this.downloadNotificationManager.notify(0, this.downloadNotification);

    new Thread(new downloadRunnable()).start();//这个是下载的重点，是下载的过程

    return super.onStartCommand(intent, flags, startId);
  }
  
  /**
   * 下载下来的文件
   */
  public long downloadToFile(String downloadUrl, File saveFile)
    throws Exception
  {
    int downloadCount = 0;
    int currentSize = 0;
    long totalSize = 0L;
    HttpURLConnection httpConnection = null;
    InputStream is = null;
    FileOutputStream fos = null;
    try{
    	URL url  = new URL(downloadUrl);
    	httpConnection  =  (HttpURLConnection)url.openConnection();
      	httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");

      	if (currentSize > 0) {
      		httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
      	}
      	httpConnection.setConnectTimeout(10000);
      	httpConnection.setReadTimeout(20000);
       	// getContentLength gives -1 when the server sends no length; progress updates are then
       	// skipped but the copy continues.
       	int  downloadTotalSize  =   httpConnection.getContentLength();//总数

      	// Only 404 is rejected here; other error statuses surface when getInputStream throws.
      	if (httpConnection.getResponseCode() == 404) {
      		throw new Exception("fail!");
      	}

      	is = httpConnection.getInputStream();
      	fos = new FileOutputStream(saveFile, false);

      	byte[] buffer = new byte[4096];

      	while (true) {
      	        // Checked before every read, so destroying the service ends the copy with an
      	        // exception and the worker reports failure.
      	        if (!flag) throw new Exception("stopped!");
      	        int readsize = is.read(buffer);
      	        if (readsize <= 0) {
      	            break;
      	        }
      	        fos.write(buffer, 0, readsize);
      		    totalSize += readsize;
      		    // Posts the first chunk's percentage, then posts again only when the percentage
      		    // exceeds downloadCount by at least two. For example, 1,000,000 bytes read in
      		    // 4096-byte chunks posts 0%, then 3%, 4%, 5% and so on, one update per new
      		    // percent, with downloadCount trailing by one.
      		    if (downloadTotalSize <= 0 || downloadCount != 0 && ((int)(totalSize * 100 / downloadTotalSize) - 1) <= downloadCount) continue;
      	        downloadCount += 1;
        	      	downloadNotification = Notification.Builder.recoverBuilder(DownloadApkService.this, downloadNotification).setContentTitle("正在下载").setContentText((int)(totalSize*100/downloadTotalSize)+"%").setContentIntent(downloadPendingIntent).build();         
        	      	downloadNotificationManager.notify(0, downloadNotification);
      	    }
      	return totalSize;
     

    }finally{
    	  // Runs on success and on every exception, so the connection and both streams are
    	  // released either way.
    	  if (httpConnection != null) {
    		  httpConnection.disconnect();
    	    }
    	    if (is != null) {
    	    	is.close();
    	    }
    	    if (fos != null) {
    	    	fos.close();
    	    }
    }
   
  }
  
  
  class downloadRunnable implements Runnable
  {
    /**
     * Obtained once when the runnable is built; run sends this single message exactly once, as
     * DOWNLOAD_COMPLETE or DOWNLOAD_FAIL.
     */
    Message message = DownloadApkService.this.downloadHandler.obtainMessage();

    public void run()
    {
      this.message.what = DOWNLOAD_COMPLETE;
      try
      {

        if (!DownloadApkService.this.downloadDir.exists()){
        	DownloadApkService.this.downloadDir.mkdirs();
        }

        Log.i("urlPath", urlPath+"---"+downloadFile);
        long fileSize = DownloadApkService.this.downloadToFile(DownloadApkService.this.urlPath, DownloadApkService.this.downloadFile);
        // A zero-byte result is treated as failure by throwing into the catch below, which
        // rewrites what before sending.
        if (fileSize > 0L){
        	DownloadApkService.this.downloadHandler.sendMessage(this.message);
        } else throw new Exception("fail!");

      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        this.message.what = DOWNLOAD_FAIL;
        DownloadApkService.this.downloadHandler.sendMessage(this.message);
      }
    }
  }
}
