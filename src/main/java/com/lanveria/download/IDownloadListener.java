/*
 * Callbacks FileDownloader uses to report byte progress and failures.
 */
package com.lanveria.download;

public interface IDownloadListener
{
  public void onDownloadError(String msg);
  
  public void onDownloadProgress(int curSize,int maxSize);
}
