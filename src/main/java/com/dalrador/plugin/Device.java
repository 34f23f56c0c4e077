/*
 * Bridges the game engine's Lua side and embedded web pages to Android device services, through
 * one plugin object whose latest instance is kept in a static field. Most calls are synchronous
 * lookups: getInfoValue maps a key string to a value read from package, storage, audio, location,
 * telephony, Wi-Fi, build or battery data, and getBaseInfoNames/getAllInfoNames list the keys it
 * accepts. Notification calls go as Messenger messages to a bound service that onCreate starts and
 * binds and onDestroy unbinds, so they only reach it between onServiceConnected and unbinding. UI
 * work (web view, wait dialog, URL opening) is posted to the main thread, and script callbacks run
 * on the GL thread. Dialogs go through a MessageBoxHandler created in onCreate.
 */
package com.dalrador.plugin;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Plugin;
import org.cocos2dx.lib.PluginHelper;
import org.json.JSONObject;

public class Device extends Plugin {

  /**
   * Log tag shared by the notification methods' log calls.
   */
  protected static String TAG  = "AnalyticsPlatform";
  /**
   * Last constructed plugin; openWebView exposes it to page JavaScript as "Android" and
   * closeWebView uses it to close the wait view.
   */
  public static Device Instance ;
  public String mBaiduRequestId ;
  public String mBaiduAppId ;
  public String mBaiduChannelId ;
  public String mBaiduUserId ;

  WebView mWebView ;
  private MessageBoxHandler mHandler ;
  private TelephonyManager tm ;

  /**
   * Dereferences mMainActivity, so the base class must already hold the activity when this
   * constructor runs.
   */
  public Device() {
    Instance = this ;
    tm = (TelephonyManager) mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
  }

  @Override
  public void onCreate(Bundle args) {
    // Must run before any showDialog, showEditTextDialog or showInputBoxDialog call, which post to
    // this handler.
    mHandler = new MessageBoxHandler(mMainActivity);
    startNotificationService() ;
  }

  /**
   * Most lookup methods return "" through this check rather than touching a null activity.
   */
  public boolean isValid() {
    return (mMainActivity != null);
  }

  //getter
  public String getBaiduAppId() {
    return mBaiduAppId ;
  }

  //getter
  public String getBaiduUserId() {
    return mBaiduUserId ;
  }

  //getter
  public String getBaiduChannelId() {
    return mBaiduChannelId ;
  }

  //getter
  public String getBaiduRequestId() {
    return mBaiduRequestId ;
  }  

  /**
   * Run chmod with the permission and the path as its arguments, like "chmod 644 file_path".
   * 
   * @param permission
   *            Permission to change
   * @param path
   *            Path of file to change
   */
   public void chmod(String permission, String path) {
      try {
        String[] command = {"chmod", permission, path};
        Runtime runtime = Runtime.getRuntime();
        // The process is started without waiting for it, so the mode change may not have finished
        // when the caller continues; any failure to start is only printed.
        runtime.exec(command);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

  public void installApp(String apkFile) {
    try {
      // Mode 644 makes the file readable by other users, so the installer launched below can read
      // it.
      chmod("644", apkFile);
      Intent intent = new Intent(Intent.ACTION_VIEW);
      // Needed because the intent is started through the activity's context while the plugin may
      // be called from outside the UI flow; any exception, including no matching activity, is
      // printed and swallowed.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setDataAndType(Uri.parse("file://" + apkFile), "application/vnd.android.package-archive");
      mMainActivity.startActivity(intent);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }

  @JavascriptInterface
  public void restartApp()
  {
    // Only schedules a relaunch: a copy of the activity's launch intent fires 1600 ms from now by
    // wall clock; nothing here ends the current process.
    AlarmManager mgr = (AlarmManager) mMainActivity.getSystemService(Context.ALARM_SERVICE);
    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1600, 
                PendingIntent.getActivity(mMainActivity.getBaseContext(), 0, 
                        new Intent(mMainActivity.getIntent()), 
                        PendingIntent.FLAG_IMMUTABLE));
  }


  /**
   * The handler is a Lua function id, with 0 meaning none; it goes to DownloaderService in the
   * intent so the service can report back.
   */
  public void downloadFile(String downloadUrl, String saveFilePath, int handler) {
    try { 
      Intent intent = new Intent(mMainActivity, DownloaderService.class);
      intent.putExtra("downloadUrl", downloadUrl);
      intent.putExtra("saveFilePath", saveFilePath);
      intent.putExtra("handler", handler);
      mMainActivity.startService(intent);
    } catch (Exception e) {
      // Only a failure to start the service lands here; the callback then gets "failed" and is
      // released so its id is not reused.
      LogE("Exception in downloadAndInstallApk", e);
      if( handler != 0 ) {
        PluginHelper.callLuaFunctionWithString(handler, "failed");
        PluginHelper.removeLuaFunction(handler);
      }
    }
  }

  /**
   * True when the package manager can parse the archive and returns package info, false when it
   * returns null or throws.
   */
  public boolean checkApkFile(String apkFilePath) {
    boolean result = false;
    try {
      PackageManager pm = mMainActivity.getPackageManager();
      PackageInfo pInfo = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
      if (pInfo == null) {
        result = false;
      }
      else {
        result = true;
      }
    }
    catch (Exception e) {
      result = false;
      e.printStackTrace();
    }

    return result;
  }

  @JavascriptInterface
  public String getBaseInfoNames() {
    // Both name methods log the same message text.
    LogD("getAllInfoKeys invoked!");
    if (!isValid()) {
      return "" ;
    }
    // Keys are comma-joined with no spaces; "version_codes"+"Base" has no comma between them,
    // giving the single key "version_codesBase", which is the key getInfoValue matches. Compared
    // with getAllInfoNames this list leaves out Line1Number, SimSerialNumber, SubscriberId and
    // VoiceMailNumber.
    return "Volume"+",versionCode"+",versionName"+
      ",SDCardFreeSize"+",location"
      +",IMEI"+",NetworkCountryIso"+",NetworkOperator"+",NetworkOperatorName"+",NetworkType"
      +",PhoneType"+",SimCountryIso"+",SimOperator"+",getSimOperatorName"
      +",SimState"+",product"+",CPU_ABI"+",tags"+",version_codes"
      +"Base"+",model"+",version_SDK"+",version_release"+",device"
      +",display"+",brand"+",board"+",fingerPrint"+",BuildID"
      +",manufacturer"+",user"+",WifiIP"+",WifiState"
      +",WifiMAC,androidId,serialId,powerLevel";
  }

  @JavascriptInterface
  public String getAllInfoNames() {
    LogD("getAllInfoKeys invoked!");
    if (!isValid()) {
      return "" ;
    }
    // Full key list; each key here is matched by an equals test in getInfoValue, except that
    // "Volume" through "powerLevel" must be passed back exactly as spelled, including
    // "getSimOperatorName".
    return "Volume"+",versionCode"+",versionName"+
      ",SDCardFreeSize"+",location"+",Line1Number"
      +",IMEI"+",NetworkCountryIso"+",NetworkOperator"+",NetworkOperatorName"+",NetworkType"
      +",PhoneType"+",SimCountryIso"+",SimOperator"+",getSimOperatorName"+",SimSerialNumber"
      +",SimState"+",SubscriberId"+",VoiceMailNumber"
      +",product"+",CPU_ABI"+",tags"+",version_codes"
      +"Base"+",model"+",version_SDK"+",version_release"+",device"
      +",display"+",brand"+",board"+",fingerPrint"+",BuildID"
      +",manufacturer"+",user"
      +",WifiIP"+",WifiState"+",WifiMAC"+",androidId"+",serialId"
      +",powerLevel";
  }

  public String getIp(){
    WifiManager wifiManager = (WifiManager) mMainActivity.getSystemService(Context.WIFI_SERVICE);  
    // Turns Wi-Fi on as a side effect when it is off, before reading the connection's address.
    if(!wifiManager.isWifiEnabled()){
      wifiManager.setWifiEnabled(true);   
    }
    WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
    int ipAddress = wifiInfo.getIpAddress();   
    String ip = intToIp(ipAddress);  
    if(ip.equals("") || ip.equals("127.0.0.1") || ip.equals("0.0.0.0")) {
      return getLocalIpAddress();
    }
    else {
      return ip;
    }
  } 

  public String intToIp(int i) {   
    return (i & 0xFF ) + "." +((i >> 8 ) & 0xFF) + "." +((i >> 16 ) & 0xFF) + "." + (i >> 24 & 0xFF) ; 
  }

  public String getLocalIpAddress(){  
    try{ 
      for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();){
        NetworkInterface intf = en.nextElement();
        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();){
          InetAddress inetAddress = enumIpAddr.nextElement();
          if (!inetAddress.isLoopbackAddress()){
            return inetAddress.getHostAddress();
          }
        } 
      } 
    } catch (SocketException ex){
      Log.e("WifiPreference IpAddress", ex.toString());
    }  

    return "127.0.0.1" ; 
  } 

  @JavascriptInterface
  public String getInfoValue(String key) {
    if (!isValid()) {
      return "";
    }
    try {
      if (key.equals("versionCode")) {
        PackageManager packageManager = mMainActivity.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(mMainActivity.getPackageName(), 0);
        return String.valueOf(packInfo.versionCode);
      }

      if (key.equals("versionName")) {
        PackageManager packageManager = mMainActivity.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(mMainActivity.getPackageName(), 0);
        return packInfo.versionName;
      }

      if (key.equals("SDCardFreeSize")) {
        // Without mounted external storage the size is "".
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
          String storagePath = Environment.getExternalStorageDirectory().getPath();
          StatFs stat = new StatFs(storagePath);
          long blockSize = stat.getBlockSize();
          // Available blocks times block size in bytes; the long block size makes the product
          // long, e.g. 1000 blocks of 4096 bytes gives "4096000".
          return String.valueOf(stat.getAvailableBlocks() * blockSize);
        }
        return "";
      }

      if (key.equals("Volume")) {
        AudioManager am = (AudioManager) mMainActivity.getSystemService(Context.AUDIO_SERVICE);
        // Current music-stream volume as a raw step index, not a percentage.
        return String.valueOf(am.getStreamVolume(AudioManager.STREAM_MUSIC));
      }

      if (key.equals("location")) {
        LocationManager locationManager = (LocationManager) mMainActivity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providerList = locationManager.getAllProviders();
        Location bestLocation = null ; 
        // Keeps the last known fix with the smallest accuracy radius across all providers; a
        // provider that throws, such as one without permission, is skipped so the others still
        // count.
        for (int i = 0; i < providerList.size(); i++) {
          String provider = providerList.get(i) ;
          try {
            Location location = locationManager.getLastKnownLocation(provider);
            if( location != null ) {
              if( bestLocation == null ) {
                bestLocation = location ;
              }
              else {
                if( location.getAccuracy() < bestLocation.getAccuracy() ) {
                  bestLocation = location ;
                }
              }
            }
          }
          catch ( Exception e ) {
          }
        }

        // Format is "longitude,latitude,accuracy", or "" when no provider had a fix.
        return bestLocation != null ?
          ( String.valueOf(bestLocation.getLongitude()) + "," + 
                  String.valueOf(bestLocation.getLatitude()) + "," +
                  String.valueOf(bestLocation.getAccuracy())) : "";
      }

      if (key.equals("Line1Number")) {
        return tm.getLine1Number();
      }
      if (key.equals("IMEI")) {
        return tm.getDeviceId();
      }
      if (key.equals("NetworkCountryIso")) {
        return tm.getNetworkCountryIso();
      }
      if (key.equals("NetworkOperator")) {
        return tm.getNetworkOperator();
      }
      if (key.equals("NetworkOperatorName")) {
        return tm.getNetworkOperatorName();
      }
      if (key.equals("NetworkType")) {
        return String.valueOf(tm.getNetworkType());
      }
      if (key.equals("PhoneType")) {
        return String.valueOf(tm.getPhoneType());
      }
      if (key.equals("SimCountryIso")) {
        return tm.getSimCountryIso();
      }
      if (key.equals("SimOperator")) {
        return tm.getSimOperator();
      }
      if (key.equals("getSimOperatorName")) {
        return tm.getSimOperatorName();
      }
      if (key.equals("SimSerialNumber")) {
        return tm.getSimSerialNumber();
      }
      if (key.equals("SimState")) {
        return String.valueOf(tm.getSimState());
      }
      if (key.equals("SubscriberId")) {
        return tm.getSubscriberId();
      }
      if (key.equals("VoiceMailNumber")) {
        return tm.getVoiceMailNumber();
      }
      if (key.equals("product")) {
        return android.os.Build.PRODUCT;
      }
      if (key.equals("CPU_ABI")) {
        return android.os.Build.CPU_ABI;
      }
      if (key.equals("tags")) {
        return android.os.Build.TAGS;
      }
      if (key.equals("version_codesBase")) {
        // Fixed answer for the merged key from the name lists; getExtraVERSION_CODES returns the
        // same "1".
        return String.valueOf(1);
      }
      if (key.equals("model")) {
        return android.os.Build.MODEL;
      }
      if (key.equals("version_SDK")) {
        return android.os.Build.VERSION.SDK;
      }
      if (key.equals("version_release")) {
        return android.os.Build.VERSION.RELEASE;
      }
      if (key.equals("device")) {
        return android.os.Build.DEVICE;
      }
      if (key.equals("display")) {
        return android.os.Build.DISPLAY;
      }
      if (key.equals("brand")) {
        return android.os.Build.BRAND;
      }
      if (key.equals("board")) {
        return android.os.Build.BOARD;
      }
      if (key.equals("fingerPrint")) {
        return android.os.Build.FINGERPRINT;
      }
      if (key.equals("BuildID")) {
        return android.os.Build.ID;
      }
      if (key.equals("manufacturer")) {
        return android.os.Build.MANUFACTURER;
      }
      if (key.equals("user")) {
        return android.os.Build.USER;
      }
      if (key.equals("WifiIP")) {
        WifiManager wifiManager = (WifiManager) mMainActivity.getSystemService(Context.WIFI_SERVICE);
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        return String.format("%d.%d.%d.%d",
            (ipAddress & 0xff),
            (ipAddress >> 8 & 0xff),
            (ipAddress >> 16 & 0xff),
            (ipAddress >> 24 & 0xff));
      }
      if (key.equals("WifiState")) {
        WifiManager wifiManager = (WifiManager) mMainActivity.getSystemService(Context.WIFI_SERVICE);
        switch (wifiManager.getWifiState()) {
          case WifiManager.WIFI_STATE_ENABLED:
            return "enabled";
          case WifiManager.WIFI_STATE_ENABLING:
            return "enabling";
          case WifiManager.WIFI_STATE_DISABLED:
            return "disabled";
          case WifiManager.WIFI_STATE_DISABLING:
            return "disabling";
        }

        // Any state other than the four listed, such as unknown, maps to "".
        return "";
      }
      if (key.equals("WifiMAC")) {
        WifiManager wifiManager = (WifiManager) mMainActivity.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
      }
      if (key.equals("androidId")) {
        return Settings.Secure.getString(mMainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
      }
      if (key.equals("serialId")) {
        // Reads the ro.serialno system property through the hidden SystemProperties class by
        // reflection, with "unknown" as the property default.
        Class<?> c = Class.forName("android.os.SystemProperties");
        Method get = c.getMethod("get", String.class, String.class );
        // get is static, so the receiver passed to invoke is ignored.
        return (String) get.invoke(c, "ro.serialno", "unknown");
      }
      if (key.equals("powerLevel")) {
        // The battery receiver is registered lazily on the first request, so the first answer is
        // whatever mPowerLevel holds then, 0 until onReceive has run.
        if( !mBatterReceiverStarted ) {
          mBatterReceiverStarted = true ;
          mMainActivity.registerReceiver(this.batteryReceiver,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        // The raw "level" extra, not divided by the broadcast's scale.
        return String.valueOf(mPowerLevel);
      }
    } catch (Exception e) {
      LogE("Exception in getInfo", e);
    }

    return "";

  }

  /**
   * Copies every entry into a new HashMap; the Hashtable itself is left unchanged.
   */
  private HashMap<String, String> changeTableToMap(Hashtable<String, String> param) {
    HashMap<String, String> retParam = new HashMap<String, String>();
    Iterator<String> it = param.keySet().iterator();
    while (it.hasNext()) {
      String key = it.next();
      String value = param.get(key);
      retParam.put(key, value);
    }
    return retParam;
  }

  /**
   * Values are read with getString; if reading any key throws, the map holds only the entries read
   * before it.
   */
  private HashMap<String, String> getMapFromJson(JSONObject json) {
    HashMap<String, String> curMap = new HashMap<String, String>();
    try {
      Iterator<String> it = json.keys();
      while (it.hasNext()) {
        String key = it.next();         
        String value = json.getString(key);
        curMap.put(key, value);
      }
    } catch (Exception e) {
      LogE("Error when get HashMap from JSONObject", e);
    }
    return curMap;
  }

  /**
   * Keeps only values, in the JSON object's key iteration order; an exception leaves the list with
   * the values gathered so far.
   */
  private List<String> getListFromJson(JSONObject json) {
    List<String> curList = new LinkedList<String>();
    try {
      Iterator<String> it = json.keys();
      while (it.hasNext()) {
        String key = it.next();         
        String value = json.getString(key);
        curList.add( value);
      }
    } catch (Exception e) {
      LogE("Error when get List from JSONObject", e);
    }
    return curList;
  }

  /**
   * Both fields are written by the battery receiver and read by getInfoValue; the flag stops a
   * second registration.
   */
  private boolean mBatterReceiverStarted = false ;
  private int mPowerLevel = 0 ;
  private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
    public void onReceive(Context context, Intent intent) {
      // Missing "level" extra counts as 0.
      int level = intent.getIntExtra("level", 0);
      mPowerLevel = level ;
    }
  }; 

  @Override
  public void onDestroy() {
    // Unregisters only when getInfoValue registered the receiver, since unregistering an
    // unregistered receiver throws.
    if( mBatterReceiverStarted ) {
      mMainActivity.unregisterReceiver(batteryReceiver);
      batteryReceiver = null ;
      mBatterReceiverStarted = false ;
    }
    stopNotificationService();
  }

  public void onPause(){ };
  public void onResume(){ };


  /***********************
   * Notification support
   * **********************
   */

  boolean mBound ;
  Messenger mServiceMessenger = null ;
  /**
   * Holds notification records but no shown method adds to it or reads from it.
   */
  List<NotificationInfo> mNotifications = new LinkedList<NotificationInfo>() ;


  private ServiceConnection mServiceConn = new ServiceConnection() {

    // Called when the service process goes away; sends are skipped from then on.
    public void onServiceDisconnected(ComponentName name) {
      mServiceMessenger = null ;
      mBound = false;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
      mServiceMessenger = new Messenger(service);
      mBound = true;
    }
  };


  /**
   * Starting and binding both keep the service alive after unbindService, because a started
   * service runs until it is stopped. Binding is asynchronous, so mBound stays false until the
   * connection callback arrives.
   */
  protected void startNotificationService() {
    try {
      Intent intentService = new Intent(mMainActivity,MyNotificationSerivce.class);
      mMainActivity.startService(intentService);
      mMainActivity.bindService(intentService, mServiceConn, Context.BIND_AUTO_CREATE);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected void stopNotificationService() {
    try {
      // Unbinding only unbinds; the service started above keeps running.
      if( mBound ) {
        mMainActivity.unbindService(mServiceConn);
        mBound = false ;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * All seven "N"-prefixed keys are required: any missing or mistyped key throws JSONException,
   * which is printed, and nothing is sent.
   */
  public void addTimerNotification(JSONObject json) {
    try {
      NotificationInfo obj = new NotificationInfo();
      obj.loop = json.getBoolean("Nloop");
      obj.absoluteTime = json.getString("NabsoluteTime");
      obj.timeString = json.getString("NtimeString");
      obj.period = json.getLong("Nperiod");
      obj.tickerText = json.getString("NtickerText");
      obj.title = json.getString("Ntitle");
      obj.contentText = json.getString("NcontentText");
      // Logs the whole request at error level.
      Log.e(TAG,json.toString());
      //call add notification
      sendNotification(obj);

    } catch (Exception e) {
      e.printStackTrace();		
    }
  }

  //convert to message for service
  public void sendNotification(NotificationInfo info) {
    // Requests made before the service connects, such as right after onCreate, are dropped with
    // only this log line.
    if( !mBound ) {
      Log.i(TAG, "bound service not cennect");
    } else {

      Message msg = Message.obtain(null, MyNotificationSerivce.MSG_SEND_NOTIFY);
      Bundle b = new Bundle();
      // Bundle keys are the field names without the "N" prefix used in the incoming JSON.
      b.putBoolean("loop", info.loop);
      b.putString("absoluteTime", info.absoluteTime);
      b.putString("timeString", info.timeString);
      b.putLong("period", info.period);
      b.putString("tickerText", info.tickerText);
      b.putString("title", info.title);
      b.putString("contentText", info.contentText);
      msg.setData(b);
      try {
        mServiceMessenger.send(msg);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }

  }

  public void clearAllNotifications() {
    if( !mBound ) {
      Log.i(TAG, "bound service not cennect");
    } else {
      Message msg = Message.obtain(null, MyNotificationSerivce.MSG_CLEAR_ALL_NOTIFY);
      try {
        mServiceMessenger.send(msg);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }


  public void startAllNotifications() {
    if( !mBound ) {
      Log.i(TAG, "bound service not cennect");
    } else {
      Message msg = Message.obtain(null, MyNotificationSerivce.MSG_START_ALL_NOTIFY);
      try {
        mServiceMessenger.send(msg);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Unlike the other senders this one does nothing, not even log, when unbound.
   */
  public void stopAllNotifications() {
    if( mBound ) {
      Message msg = Message.obtain(null, MyNotificationSerivce.MSG_STOP_ALL_NOTIFY);
      try {
        mServiceMessenger.send(msg);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }


  /*********************
   * Wait view support
   *****************
   */

  private void showWaitView() {
    // Dialogs must be touched on the main thread, so creation and show are posted there.
    PluginHelper.runOnMainThread(
        new Runnable() {
          public void run() {
            try{
              // Built once and reused, and not cancelable, so it stays until closeWaitView runs;
              // the message means "Loading...".
              if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mMainActivity);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage("加载中...");
              }
              // Avoids calling show on a dialog already on screen when showWaitView runs twice.
              if (!mProgressDialog.isShowing())
                mProgressDialog.show();
            }catch(Exception e){
              e.printStackTrace();
            }
          }
        }

        );
  }

  public void closeWaitView() {
    PluginHelper.runOnMainThread(
        new Runnable() {
          public void run() {
            try{
              if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                // Cleared so the next showWaitView builds a new dialog.
                mProgressDialog = null;
              }
            }catch(Exception e){
              e.printStackTrace();
            }
          }
        }

        );
  }

  /***********
   * Util
   * *******
   */

  private ProgressDialog mProgressDialog = null;

  @Override
  public void onAppBackground(){
  }

  public void openUrl(final String url) {
    PluginHelper.runOnMainThread (
        new Runnable() {
          public void run() {
            try {
              // Errors such as no app able to open the URL are printed and swallowed.
              Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url)) ;
              mMainActivity.startActivity(it) ;
            } catch ( Exception e ) {
              e.printStackTrace();
            }
          }
        });
  }

  @JavascriptInterface
  public void delayOpenUrl(final JSONObject json) {
    PluginHelper.runOnMainThread (
        new Runnable() {
          public void run() {
            try {
              // "Param1" is a delay in seconds and "Param2" the URL; either key missing throws and
              // nothing is scheduled.
              double delaySeconds = json.getDouble("Param1");
              final String url = json.getString("Param2");
              AlarmManager mgr = (AlarmManager) mMainActivity.getSystemService(Context.ALARM_SERVICE);
              Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url)) ;

              // Seconds become wall-clock milliseconds, e.g. 2.5 gives now + 2500. A second call
              // for the same URL yields an equal PendingIntent, so its alarm replaces the first
              // one.
              mgr.set(AlarmManager.RTC, (long)(System.currentTimeMillis() + 1000.0 * delaySeconds ), 
                  PendingIntent.getActivity(mMainActivity.getBaseContext(), 0, it, 
                      PendingIntent.FLAG_IMMUTABLE));
            } catch ( Exception e ) {
              e.printStackTrace();
            }
          }
        });

  }
  /**
   * WebView client that keeps same-host navigation inside the view and hands other links to
   * openUrl.
   */
  private class HelloWebViewClient extends WebViewClient {
    // Only the site that openWebView was given sees the Android interface; links to other
    // hosts open in the browser.
    private final String mHost;

    HelloWebViewClient(String url) {
      // Host of the first URL, captured once, so later navigation is judged against the page
      // openWebView opened.
      mHost = Uri.parse(url).getHost();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // TextUtils.equals treats two null hosts as equal, so two host-less URLs stay in the view.
      if (TextUtils.equals(mHost, Uri.parse(url).getHost())) {
        view.loadUrl(url);
      } else {
        openUrl(url);
      }
      // True tells the WebView the load was handled here, in both branches.
      return true;
    }
    @Override
    public void onPageFinished(WebView view, String url) {
    }
  };

  @JavascriptInterface
  public void closeWebView() {
    PluginHelper.runOnMainThread(new Runnable(){
      public void run() {
        try {
          if( mWebView != null ) {
            // The view is removed from its parent before destroy, as destroy expects a detached
            // WebView.
            ViewGroup vg = (ViewGroup)(mWebView.getParent());
            vg.removeView(mWebView);
            mWebView.destroy();
            mWebView = null ;
            // Also closes the wait dialog, through the static instance rather than this object.
            Instance.closeWaitView();

          }
        } catch ( Exception e ) {
          e.printStackTrace();
        }
      }
    });
  }

  @JavascriptInterface
  public void executeScript(final String script) {
    // Page JavaScript calls this on a WebView thread; the Lua global "executeScript" is invoked on
    // the GL thread with the script string unchanged.
    PluginHelper.runOnGLThread(new Runnable(){
      public void run() {
        try {
          PluginHelper.callLuaGlobalFunctionWithString("executeScript", script);
        } catch ( Exception e ) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Copies the view's current layout params into margins: left x, top y, right width+x, bottom
   * height+y. Example: width 100, height 50, x 10, y 20 gives margins 10, 20, 110, 70; a
   * MATCH_PARENT width of -1 gives a right margin of x-1.
   */
  public static void setLayout(View view, int x, int y) {
    ViewGroup.MarginLayoutParams margin=new ViewGroup.MarginLayoutParams(view.getLayoutParams());
    margin.setMargins(x, y, margin.width + x, margin.height + y);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
    view.setLayoutParams(layoutParams);
  }

  @JavascriptInterface
  public void openWebView(final String url, final double width, final double height, final double x, final double y) {
    PluginHelper.runOnMainThread(
        new Runnable(){
    @SuppressLint("SetJavaScriptEnabled")
    public void run() {
      try {
        // Only one web view exists at a time; an open one is detached and destroyed first.
        if( mWebView != null ) {
          ViewGroup vg = (ViewGroup)(mWebView.getParent());
          vg.removeView(mWebView);
          mWebView.destroy();
          mWebView = null ;
        }

        mWebView = new WebView(mMainActivity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.requestFocus();
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.loadUrl(url);
        // The client is built from the same URL, so its host becomes the one allowed to load
        // inside the view.
        mWebView.setWebViewClient(new HelloWebViewClient(url));
        // Gives page JavaScript the @JavascriptInterface methods of Device.Instance under the name
        // "Android".
        mWebView.addJavascriptInterface(Device.Instance, "Android");        
        // x and y of -1 together mean "center"; otherwise they are pixel offsets from the top-left
        // corner. Sizes are truncated to int pixels in both branches.
        if (x != -1f && y != -1f ) {
          android.widget.FrameLayout.LayoutParams params;
          ViewGroup.MarginLayoutParams pa = new ViewGroup.MarginLayoutParams((int)width, (int)height);
          pa.setMargins((int)x, (int)y, 0, 0);
          params = new FrameLayout.LayoutParams(pa);
          mMainActivity.addContentView(mWebView, params);
        }
        else {
          android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.WRAP_CONTENT, 
              FrameLayout.LayoutParams.WRAP_CONTENT);
          params.gravity = Gravity.CENTER;
          params.width = (int)width ;
          params.height = (int)height ;
          mMainActivity.addContentView(mWebView, params);
        }
      } catch ( Exception e ) {
        e.printStackTrace();
      }
    }
  }
  );
  }

  public String genUUID() {
    UUID guid = UUID.randomUUID();
    String text = guid.toString();
    // A random UUID without hyphens, 32 hex characters.
    return text.replace("-", "");
  }

  public void showDialog(String pTitle, String pMessage,int mbType,int nHandler){
    // The what code and the payload class must match, since MessageBoxHandler picks its action
    // from what and reads msg.obj as that payload.
    Message msg = new Message();
    msg.what = MessageBoxHandler.HANDLER_SHOW_DIALOG;
    msg.obj = new MessageBoxHandler.DialogMessage(pTitle, pMessage,mbType,nHandler);
    mHandler.sendMessage(msg);
  }

  public void showEditTextDialog(String pTitle, String pContent,
      int pInputMode, int pInputFlag, int pReturnType, int pMaxLength,int nHandler){

    Message msg = new Message();
    msg.what = MessageBoxHandler.HANDLER_SHOW_EDITBOX_DIALOG;
    msg.obj = new MessageBoxHandler.EditBoxMessage(pTitle,pContent,
        pInputMode, pInputFlag, pReturnType, pMaxLength,nHandler);
    mHandler.sendMessage(msg);
  }

  public void showInputBoxDialog(String pTitle, String pContent,
      int pInputMode, int pInputFlag, int pReturnType, int pMaxLength,int nHandler){
    Message msg = new Message();
    msg.what = MessageBoxHandler.HANDLER_SHOW_INPUTBOX_DIALOG;
    msg.obj = new MessageBoxHandler.InputBoxMessage(pTitle,pContent,
        pInputMode, pInputFlag, pReturnType, pMaxLength,nHandler);
    mHandler.sendMessage(msg);
  }

  public int cleanupLuaState(String value) {
    // Returns 0 for any argument without doing anything.
    return 0 ;
  }

  public String getCpuMHZ() {
    FileReader fr;
    try {
      fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
      BufferedReader reader = new BufferedReader(fr);
      String line = reader.readLine();
      reader.close();
      if (line != null) {
        // The file holds kHz, so dividing by 1000 gives MHz, e.g. "1800000" gives "1800". A
        // non-numeric line throws NumberFormatException, which the IOException catch does not
        // take.
        int mhz = Integer.parseInt(line) / 1000;
        return "" + mhz ;
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    return "" ;
  }

  public String getCpuCoreCount() {
    FileReader fr;
    try {
      // The present CPUs, such as "0-7"; the highest index is the count less one.
      fr = new FileReader("/sys/devices/system/cpu/present");
      BufferedReader reader = new BufferedReader(fr);
      String line = reader.readLine();
      reader.close();
      if (line != null) {
        // The greedy ".*\D" removes everything up to the last non-digit: "0-7" leaves "7", giving
        // 8; a single "0" has no non-digit and gives 1.
        int coreCount = Integer.parseInt(line.replaceAll(".*\\D", "")) + 1;
        return "" + coreCount ;
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    // Defaults to one core when the file cannot be read.
    return "1" ;
  }

  public String getCpuName() {
    FileReader fr;
    try {
      fr = new FileReader("/proc/cpuinfo");
      BufferedReader reader = new BufferedReader(fr);
      String line;
      while ((line = reader.readLine()) != null) {
        // Splits at the first colon followed by whitespace, so "Hardware : X" gives "X" and later
        // colons stay in the value.
        String[] array = line.split(":\\s+", 2);
        if (array[0] != null && array[0].startsWith("Hardware")) {
          reader.close();
          return array[1];
        }
      }
      reader.close();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    return "" ;
  }

  public String getManufacturer() {
    return android.os.Build.MANUFACTURER;
  }

  public String getDeviceModel() {
    return android.os.Build.MODEL;
  }

  public String getGpuName() {
    String gpuName = "" ;
    try {
      // Renderer string from the engine's GL interface; any exception leaves "".
      gpuName = PluginHelper.getGL10().glGetString(GL10.GL_RENDERER);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return gpuName;
  }

  public String getSystemName() {
    return "android";
  }

  public String getSystemVersion() {
    return android.os.Build.VERSION.RELEASE;
  }

  public String getExtraPRODUCT() {
    // The "" + prefix turns a null field into the text "null", so these getters never return null,
    // unlike the matching getInfoValue keys.
    return "" + android.os.Build.PRODUCT ;
  }

  public String getExtraCPU_ABI() {
    return "" + android.os.Build.CPU_ABI ;
  }

  public String getExtraTAGS() {
    return "" + android.os.Build.TAGS ;
  }

  public String getExtraVERSION_CODES() {
    return "1" ;
  }

  public String getExtraSDK() {
    return "" + android.os.Build.VERSION.SDK ;
  }

  public String getExtraDEVICE() {
    return "" + android.os.Build.DEVICE ;
  }

  public String getExtraDISPLAY() {
    return "" + android.os.Build.DISPLAY ;
  }

  public String getExtraBRAND() {
    return "" + android.os.Build.BRAND ;
  }

  public String getExtraBOARD() {
    return "" + android.os.Build.BOARD ;
  }

  public String getExtraFINGERPRINT() {
    return "" + android.os.Build.FINGERPRINT ;
  }

  public String getExtraBuildID() {
    return "" + android.os.Build.ID ;
  }

  public String getExtraBuildUSER() {
    return ""+android.os.Build.USER ;
  }

  public String getDeviceWidth() {
    String width = "" ;
    if (mMainActivity != null) {
      Display display = mMainActivity.getWindowManager().getDefaultDisplay();
      // Pixel size of the default display as reported by the deprecated Display getters; "" when
      // there is no activity.
      width = Integer.valueOf(display.getWidth()).toString();
    }
    return width;
  }

  public String getDeviceHeight() {
    String height = "" ;
    if (mMainActivity != null) {
      Display display = mMainActivity.getWindowManager().getDefaultDisplay();
      height = Integer.valueOf(display.getHeight()).toString();
    }
    return height;
  }

  public String getNation() {
    String nation = "" ;
    try {
      TelephonyManager telephonyMgr = (TelephonyManager) mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
      // A null ISO code becomes "null", while an exception leaves "".
      nation = "" + telephonyMgr.getNetworkCountryIso();
    } catch ( Exception e ) {
    }
    return nation ;
  }

  public String getIsp() {
    String isp = "" ;
    try {
      TelephonyManager telephonyMgr = (TelephonyManager) mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
      // Returns the subscriber ID, the same value as the "SubscriberId" key of getInfoValue.
      isp = "" + telephonyMgr.getSubscriberId(); 
    } catch ( Exception e ) {
    }
    return isp ;
  }

  public String getMacAddress() {
    String mac="";
    try {
      WifiManager wifi = (WifiManager)mMainActivity.getSystemService(Context.WIFI_SERVICE);
      WifiInfo info = wifi.getConnectionInfo();
      mac = "" + info.getMacAddress();        
    } catch (Exception e) {
      e.printStackTrace();
    }
    return mac;
  }

  public String getNetwork() {
    String network = "none";
    try {
      ConnectivityManager conMan = (ConnectivityManager) mMainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo  = conMan.getActiveNetworkInfo();
      if (networkInfo == null) {
        network="none";
      }
      else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
        network = "3g";
      }else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
        network="wifi";
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return network;
  }

  public String getUDID() {
    String udid = "" ;
    try {
      // Same value as the "androidId" key of getInfoValue, but null becomes "null" and an
      // exception gives "".
      final String android_id = Settings.Secure.getString(mMainActivity.getContentResolver(),Settings.Secure.ANDROID_ID); 
      udid = "" + android_id ;
    } catch ( Exception e ) {
    }
    return udid ;
  }

}
