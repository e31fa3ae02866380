/*
 * Downloads an update APK to external storage with FileDownloader and reports to Unity through
 * UnitySendMessage on object "ExtendCallback", method "onApkManagerHandler". The file is written
 * under a ".temp" name and renamed once all bytes arrive. A network receiver starts the download
 * on Wi-Fi and stops it otherwise. download must run before installApk, which does nothing until
 * isComplete is set.
 */
package com.lanveria.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.lanveria.util.BDebug;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class ApkManager {
    private File apkFile;

    private FileDownloader loader;

    private String apkUrl;

    /**
     * True once the final, renamed APK exists; set by the constructor or by the last progress
     * callback.
     */
    private Boolean isComplete = false;

    private Activity activity;

    /**
     * Sent to Unity as the whole message; progress messages carry free text instead.
     */
    public final String APK_SUCCESS = "0";

    public final String APK_FINALED = "1";

    public ApkManager(Activity activity, String url, String versionCode) {
        this.activity = activity;
        this.apkUrl = url;
        // Without mounted storage apkFile stays null, and download reports failure at once.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/LanveriaPool");
            if (!file.exists()) {
                file.mkdirs();
            }
            // With versionCode "12" this names ..._v12.apk; if that is absent, the download goes
            // to ..._v12.apk.temp instead.
            apkFile = new File(file, "boyaapool_v"+versionCode+".apk");
            if (apkFile.exists()) {
                isComplete = true;
            }else{
                apkFile = new File(file, "boyaapool_v"+versionCode+".apk.temp");
            }

        }
    }

    private NetworkInfo getWifi(){
        ConnectivityManager manager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Deletes whichever file apkFile currently names, temp or final, and leaves isComplete
     * unchanged.
     */
    public void deleteApk(){
        if (apkFile != null && apkFile.exists()) {
            apkFile.delete();
        }

    }

    public void download(){
        if (apkFile == null) {
            print("can not write sdcard!");
            UnityPlayer.UnitySendMessage("ExtendCallback", "onApkManagerHandler", APK_FINALED);
            return;
        }
        if (!isComplete) {
            // The receiver and loader are set up once; later calls reuse them and only repeat the
            // Wi-Fi check.
            if (loader == null) {
                IntentFilter intentFilter = new IntentFilter(); 
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//添加广播事件，网络状态变化时，系统会发出此广播  
                activity.registerReceiver(NetReveiver, intentFilter);
                NetReveiver.onReceive(activity, null);

                // The resume offset is read from the database inside this constructor, so a partly
                // written temp file continues from the stored length.
                loader = new FileDownloader(activity, apkUrl, apkFile, new IDownloadListener() {

                    @Override
                    public void onDownloadError(String msg) {
                        print("download error:" + msg);
                        UnityPlayer.UnitySendMessage("ExtendCallback", "onApkManagerHandler", APK_FINALED);
                    }

                    @Override
                    public void onDownloadProgress(int curSize, int maxSize) {
                        // Runs on the downloader's thread. For 512 of 2048 bytes the text ends
                        // "percent:25.0%".
                        UnityPlayer.UnitySendMessage("ExtendCallback", "onApkManagerHandler", "total:"+ maxSize + ", loaded:" + curSize + ", percent:" + (float)curSize*100/maxSize+"%");
                        // Also reached from the final report at the end of run; after a stop
                        // curSize stays below maxSize, so no rename happens.
                        if (curSize >= maxSize) {
                            // Removes every ".temp" in the path, turning ..._v12.apk.temp into
                            // ..._v12.apk.
                            String newPath = apkFile.getAbsolutePath().replace(".temp", "");
                            apkFile.renameTo(new File(newPath));
                            apkFile = new File(newPath);
                            isComplete = true;
                            try {
                                // The receiver may already be unregistered, in which case the
                                // exception is ignored.
                                activity.unregisterReceiver(NetReveiver);
                            } catch (IllegalArgumentException e) {
                            }
                            print("download success");
                            UnityPlayer.UnitySendMessage("ExtendCallback", "onApkManagerHandler", APK_SUCCESS);
                        }
                    }
                });
            }
            // Without Wi-Fi the loader is left idle and Unity gets failure; the receiver can still
            // start it later when Wi-Fi connects.
            if (getWifi().isConnected()) {
                loader.start();
            }else{
                UnityPlayer.UnitySendMessage("ExtendCallback", "onApkManagerHandler", APK_FINALED);
            }
        }else{
            UnityPlayer.UnitySendMessage("ExtendCallback", "onApkManagerHandler", APK_SUCCESS);
        }
    }

    public void installApk() {
        if (isComplete) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(
                    Uri.parse("file://" + apkFile.getAbsolutePath()),
                    "application/vnd.android.package-archive");
            activity.startActivity(intent);
        }
    }

    // 正在监听网络连接的Receiver
    private BroadcastReceiver NetReveiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (loader != null) {
                // start does nothing while a run is active, so repeated broadcasts start at most
                // one thread.
                if (getWifi().isConnected()) {
                    loader.start();
                }else{
                    loader.stop();
                }
            }
        }
    };


    private static void print(String msg) {
        BDebug.print(msg);
    }

}
