/*
 * Lets the user choose an avatar from the camera or the gallery, then delivers it to Unity as a
 * PNG file. The dialog choice starts the camera or the picker with startActivityForResult. The
 * host forwards the result to onActivityResult, which either starts a 350×350 crop activity, whose
 * result comes back under the pick code, or takes a bitmap from the extras or a file, writes it as
 * image.png and sends its path to UpdataUserIcon. mCurrentPhotoFile links a camera launch to its
 * result, so the same instance must receive that result.
 */
package com.lanveria.billiards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class Photo {
	//相册路径
	private final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
	
	/**
	 * The crop activity is also started with PHOTO_PICKED_WITH_DATA, so cropped output is handled
	 * in the pick branch.
	 */
	private final int CAMERA_WITH_DATA = 0;
	private final int PHOTO_PICKED_WITH_DATA = 1;
	private final String  FILE_NAME = "image.png";

	private File mCurrentPhotoFile;
	private Activity sContext;

	public void showChoosePicDialog(Activity context){
		sContext = context;
		if(sContext != null){
			sContext.runOnUiThread(new Runnable(){
				public void run(){
					new AlertDialog.Builder(sContext)
					.setTitle("请选择头像")
					.setItems(new String[]{"手机拍照","本地相册","取消"}, new DialogInterface.OnClickListener(){ 
						public void onClick(DialogInterface dialog, int which){
							switch(which){
							case 0:
								getPicFromCapture();
								break;
							case 1:
								getPicFromContent();
								break;
							case 2:
								dialog.dismiss();
								break;
							}
						}  }).create().show();
				}
			});

		}

	}

	private void getPicFromCapture() {
		// EXTRA_OUTPUT makes the camera write to mCurrentPhotoFile. The result branch then crops
		// from that file rather than from the returned data.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			PHOTO_DIR.mkdirs();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 下面这句指定调用相机拍照后的照片存储的路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));

			Intent chooser = Intent.createChooser(intent, "修改图片大小");
			sContext.startActivityForResult(chooser, CAMERA_WITH_DATA);
		} else {
			Toast.makeText(sContext, "\t照相机打开失败，请重试", Login.toastShowTime).show();
		}

	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal, which gives names of the form IMG_yyyyMMdd_HHmmss.jpg with
		// the current time filled in.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private void getPicFromContent() {
		try {
			Intent intent = getPhotoPickIntent();
			sContext.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);

		} catch (Exception e) {
			Toast.makeText(sContext, "\t调用相册失败，请重试", Login.toastShowTime).show();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			doCropPhoto(mCurrentPhotoFile);
			break;
		case PHOTO_PICKED_WITH_DATA:
			Bitmap bmp = null;
			Uri uri = data.getData();
			// File or content URIs go to the crop step. Anything else must carry a bitmap in
			// "data" or a path in "filePath".
			if(uri != null && (uri.toString().startsWith("file:///") || uri.toString().startsWith("content://"))){
				doCropPhoto(uri);
			}else{
				Bundle extras = data.getExtras();
				if (extras != null) {
					Object obj = extras.get("data");
					String filePath = extras.getString("filePath");
					if (obj != null) {
						bmp = (Bitmap) obj;
						// Either side under 300 triggers a toast and an upscale to 350×350. For
						// example, 200×400 becomes 350×350. Bitmaps of 300 or more on both sides
						// are sent at their own size.
						if(bmp.getWidth() < 300 || bmp.getHeight() < 300){
							Toast.makeText(sContext, "\t您选择的图片过小，请选择300*300以上的图片", Login.toastShowTime).show();
							bmp = scaleBitmap(bmp);
						}
						sendUnityUpLoadIcon(bmp);

					}else if(filePath != null){
						FileInputStream fis = null;
						try {
							// If the file cannot be opened or decoded, bmp stays null and the
							// error toast below is shown. A decoded file is always scaled to
							// 350×350, whatever its size.
							fis = new FileInputStream(filePath);
							bmp = BitmapFactory.decodeStream(fis);
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if(bmp != null){
							bmp = scaleBitmap(bmp);
							sendUnityUpLoadIcon(bmp);
						}else{
							Toast.makeText(sContext, "\t图片选择错误，或者图片不存在", Login.toastShowTime).show();
						}
					}else{
						Toast.makeText(sContext, "\t图片选择错误，或者图片不存在", Login.toastShowTime).show();
					}
				}else{
					Toast.makeText(sContext, "\t图片选择错误，或者图片不存在", Login.toastShowTime).show();
				}
			}
			break;
		default:
			break;
		}
	}

	private Bitmap scaleBitmap(Bitmap bmp) {
		// The source bitmap is recycled, so callers must use only the returned one.
		Bitmap result = Bitmap.createScaledBitmap(bmp, 350, 350, true);
		bmp.recycle();
		return result;
	}

	private void doCropPhoto(File f) {
		// A null file, such as a camera result reaching a Photo that never launched the camera,
		// does nothing.
		if(f != null){
			Uri uri = Uri.fromFile(f);
			doCropPhoto(uri);
		}

	}

	private void doCropPhoto(Uri uri) {
		// A failure to start the crop activity is swallowed, and the user sees no message.
		try {
			Intent intent = getCropImageIntent(uri);
			sContext.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
		}
	}
	private static Intent getCropImageIntent(Uri photoUri) {
		// Asks for a square 1:1 crop scaled to 350×350. With return-data set, the bitmap comes
		// back in the "data" extra that onActivityResult reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX",1);
		intent.putExtra("aspectY",1);
		intent.putExtra("outputX", 350);
		intent.putExtra("outputY", 350);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", true);
		return Intent.createChooser(intent, "");
	} 

	private Intent getPhotoPickIntent() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction("android.intent.action.GET_CONTENT");// Intent.ACTION_GET_CONTENT
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX",1);
		intent.putExtra("aspectY",1);
		intent.putExtra("outputX", 350);// 输出图片大小
		intent.putExtra("outputY",350);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", true);
		return Intent.createChooser(intent, "getPhotoPickIntent");
	}
	private void sendUnityUpLoadIcon(Bitmap bmp){
		FileOutputStream fOut = null;
		// The path and file name are fixed, so each new avatar overwrites image.png. If the file
		// cannot be opened, Unity is not notified.
		String path ="/mnt/sdcard/Android/data/com.lanveria.billiards/files";
		try {
			File destDir = new File(path);
			  if (!destDir.exists()) {
			   destDir.mkdirs();
			  }
			fOut = new FileOutputStream(path +"/"+FILE_NAME);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// Quality 100 makes no difference for PNG, which is lossless.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			 fOut.flush();
			} catch (IOException e) {
			 e.printStackTrace();
			}
			try {
			 fOut.close();
			} catch (IOException e) {
			e.printStackTrace();
			}

		// Sent only after the stream is flushed and closed, so the file is complete when Unity
		// reads it.
		UnityPlayer.UnitySendMessage("UpdataUserIcon", "OnUpdataUserIcon",path +"/" +FILE_NAME );
	}
}
