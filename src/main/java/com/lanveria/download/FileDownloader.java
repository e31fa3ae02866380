/*
 * Downloads one URL into a local file on a worker thread, resuming from the byte count saved in
 * FileDBHelper. start launches run on a new thread; stop clears running, and the copy loop leaves
 * at the next read. Progress is saved to the database every few reads and reported through
 * IDownloadListener, along with errors.
 */
package com.lanveria.download;

import android.content.Context;

import com.lanveria.util.BDebug;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader implements Runnable {

	private static final int BUFFER_SIZE = 10 * 1024;

	private static final int IO_DELAY = 10;

	private int loadedSize = 0;

	private int totalSize = 0;

	private Context context;

	private IDownloadListener listener;

	private String downloadUrl;

	private File localFile;

	private int ioDelay = 0;

	/**
	 * Set by start and cleared by stop or when the owning thread ends; start spawns a thread only
	 * while it is false.
	 */
	private volatile Boolean running = false;

	/** The thread of the latest start; a thread left over from an earlier start stops writing. */
	private volatile Thread worker;

	private FileDBHelper fileDBHelper;

	public FileDownloader(Context context, String url, File dir,
			IDownloadListener listener) {
		try {
			print("downloadUrl=" + url + ", dir=" + dir);
			this.context = context;
			this.listener = listener;
			this.downloadUrl = url;
			fileDBHelper = new FileDBHelper(context);
			localFile = dir;
			// A fresh file gets its saved offset erased so the download starts at byte 0.
			if (!localFile.exists()) {
				localFile.createNewFile();
				fileDBHelper.delete(this.downloadUrl);
			}
			loadedSize = fileDBHelper.select(url);
			print("loadedSize=" + loadedSize);
			// A row is only added when no positive offset was found.
			if (loadedSize <= 0) {
				fileDBHelper.insert(this.downloadUrl, loadedSize);
			}
		} catch (Exception e) {
			print(e.toString());
			// Errors here reach the listener during construction, before start is ever called.
			listener.onDownloadError(e.toString());
		}
	}

	private static void print(String msg) {
		BDebug.print(msg);
	}

	@Override
	public void run() {
		try {

			URL url = new URL(downloadUrl);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			// Asking for unencoded data keeps the content length equal to the bytes written to the
			// file.
			connection.setRequestProperty("Accept-Encoding", "identity");
			connection.setRequestProperty("Range", "bytes=" + loadedSize + "-");
			connection.connect();
			// A server that ignores the range sends the whole file, so it is written from the start.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
				loadedSize = 0;

			// A 206 reply gives only the remaining length: with 4000 bytes saved and 6000
			// returned, totalSize is 10000. An unknown length of -1 with nothing saved gives -1
			// and fails below.
			totalSize = connection.getContentLength() + loadedSize;
			print("totalSize=" + totalSize);
			if (totalSize <= 0) {
				print("Unkown file size ");
				throw new Exception("Unkown file size ");
			}
			if (loadedSize < totalSize) {
				InputStream input = connection.getInputStream();
				// Mode "rwd" writes file content through to storage on every write.
				RandomAccessFile output = new RandomAccessFile(localFile,
						"rwd");
				output.seek(loadedSize);
				byte buffer[] = new byte[BUFFER_SIZE];
				int offset = 0;
				while ((offset = input.read(buffer, 0, BUFFER_SIZE)) != -1) {
					synchronized (this) {
						// Checked under the same lock as start, so a thread left from an earlier
						// start exits instead of writing next to the new one.
						if (!running || worker != Thread.currentThread())
							break;
						output.write(buffer, 0, offset);
						loadedSize += offset;
					}

					// 每隔若干次读取更新一次数据库中的下载长度
					ioDelay++;
					// Writes to the database on every 11th read, since the counter must exceed 10;
					// up to ten unsaved buffers, about 100 KB, are fetched again after a restart.
					if (ioDelay > IO_DELAY) {
						ioDelay = 0;
						fileDBHelper.update(downloadUrl, loadedSize);
					}
					if (listener != null) {
						listener.onDownloadProgress(loadedSize, totalSize);
					}

				}

				output.close();
				input.close();

			}
			// Only the current worker clears running, so an old thread ending late cannot stop a
			// new one.
			if (worker == Thread.currentThread())
				running = false;
			connection.disconnect();
			if (listener != null) {
				// Sent even when the loop stopped early, with loadedSize below totalSize.
				listener.onDownloadProgress(loadedSize, totalSize);
			}
			print("file download stop");
		} catch (Exception e) {
			print("error:" + e);
			if (worker == Thread.currentThread())
				running = false;
			listener.onDownloadError(e.toString());
		}
	}

	public synchronized void start() {
		if (!running) {
			running = true;
			worker = new Thread(this);
			worker.start();
		}

	}

	/**
	 * Does not wait for the thread; it exits at its next loop check.
	 */
	public void stop() {
		running = false;
	}

}
