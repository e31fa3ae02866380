/*
 * Lets the user pick a square avatar from the camera or the gallery and sends its saved path to
 * Unity. showChoosePicDialog offers camera, gallery or cancel. The camera path writes a photo to
 * DCIM/Camera under request CAMERA_WITH_DATA. The gallery path opens a picker under
 * PHOTO_PICKED_WITH_DATA. The host activity must pass its results to onActivityResult. A camera
 * result starts the system crop on the saved file, and that crop reports back under
 * PHOTO_PICKED_WITH_DATA as well. A result with a file or content URI is sent to crop again.
 * Otherwise the bitmap in the extras is rescaled if needed, written as PNG and passed to Unity.
 * The one shared instance keeps the first activity and the current photo file between these calls.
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
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lanveria.util.BDebug;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class PhotoHelper {
    private static int toastShowTime = 3;
    private static PhotoHelper _instance;
    private Activity _activity;
    private final File PHOTO_DIR = new File(
            Environment.getExternalStorageDirectory(), "DCIM/Camera");
    /**
     * Set when the camera starts and read when its result arrives, so it must outlive the round
     * trip through the camera app.
     */
    private File mCurrentPhotoFile;
    private final int CAMERA_WITH_DATA = 1111;
    /**
     * Used for both gallery picks and crop results, so both come back through the same branch.
     */
    private final int PHOTO_PICKED_WITH_DATA = 2222;
    private final String FILE_NAME = "image.png";

    private PhotoHelper(Activity activity) {
        _activity = activity;
    }

    private void doCropPhoto(Uri uri) {
        try {
            // Crop results come back under PHOTO_PICKED_WITH_DATA. A failure to start the crop is
            // only logged.
            Intent intent = getCropImageIntent(uri);
            _activity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (Exception e) {
            BDebug.print(e.getMessage());
        }
    }

    /**
     * A null file, as when no camera capture was started, skips cropping.
     */
    private void doCropPhoto(File f) {
        if (f != null) {
            doCropPhoto(Uri.fromFile(f));
        }
    }

    /**
     * Constructs an intent for image cropping. 调用系统的裁剪功能
     */
    private Intent getCropImageIntent(Uri photoUri) {
        // Asks for a 1:1 crop scaled to 350x350. With "return-data" the cropped bitmap comes back
        // in the result's "data" extra, which onActivityResult reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 350);
        intent.putExtra("outputY", 350);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", true);
        return Intent.createChooser(intent, "");
    }

    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted IMG is literal text and the rest is local time to the second, so two captures
        // in the same second get the same file name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * Only the first call creates the instance; later calls keep the first activity.
     */
    public static PhotoHelper getPhotoHelper(Activity activity) {
        if (_instance == null) {
            synchronized (PhotoHelper.class) {
                _instance = new PhotoHelper(activity);
            }
        }
        return _instance;
    }

    private Intent getPhotoPickIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 350);
        intent.putExtra("outputY", 350);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", true);
        return Intent.createChooser(intent, "getPhotoPickIntent");
    }

    private void getPicFromCapture() {
        // The camera is only launched when external storage is mounted; otherwise a retry toast is
        // shown.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            PHOTO_DIR.mkdirs();// 创建照片的存储目录
            mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full image to mCurrentPhotoFile, which the
            // crop step then opens.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(mCurrentPhotoFile));
            Intent chooser = Intent.createChooser(intent,
                    getString(R.string.photo_resize));
            _activity.startActivityForResult(chooser, CAMERA_WITH_DATA);
        } else {
            Toast.makeText(_activity,
                    "\t" + getString(R.string.photo_retry_camera), toastShowTime)
                    .show();
        }
    }

    private void getPicFromContent() {
        try {
            // The picker gets the same crop extras, so a picker that supports them can return the
            // bitmap directly.
            Intent intent = getPhotoPickIntent();
            _activity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (Exception e) {
            // A failure to launch the picker, such as no app to handle it, shows a retry toast.
            Toast.makeText(_activity,
                    "\t" + getString(R.string.photo_retry_photo), toastShowTime)
                    .show();
        }
    }

    private String getString(int resId) {
        return _activity.getResources().getString(resId);
    }

    private Bitmap scaleBitmap(Bitmap bitmap) {
        // The output is always exactly 350x350, whatever the aspect ratio; for example 200x300 is
        // stretched to 350x350.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 350, 350, true);
        // createScaledBitmap may hand back the source itself when no scaling is needed
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    private void sendUnityUpLoadIcon(Bitmap bitmap) {
        FileOutputStream stream = null;
        try {

            // The folder path is fixed, and every upload overwrites the same image.png.
            File file = new File(
                    "/mnt/sdcard/Android/data/com.lanveria.billiards/files");
            if (!file.exists()) {
                file.mkdirs();// 创建文件夹
            }
            stream = new FileOutputStream(
                    "/mnt/sdcard/Android/data/com.lanveria.billiards/files" + "/"
                            + FILE_NAME);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            // If the file cannot be opened, nothing is written and Unity is not told.
            return;
        }

        // The quality value is ignored for PNG because the format is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        try {
            stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Unity receives the file path, not the image data.
        UnityPlayer.UnitySendMessage(
                "ExtendCallback",
                "onUploadPhotoHandler",
                "/mnt/sdcard/Android/data/com.lanveria.billiards/files" + "/"
                        + FILE_NAME);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = null;
            switch (requestCode) {
                case CAMERA_WITH_DATA:
                    // 照相机程序返回的,再次调用图象剪辑程序
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            doCropPhoto(mCurrentPhotoFile);
                        }
                    }, 1);
                    break;
                case PHOTO_PICKED_WITH_DATA:
                    // A gallery pick usually carries a file or content URI and goes on to crop. A
                    // crop result has no such URI, so its bitmap is read from the extras.
                    Uri uri = data.getData();
                    BDebug.print("photo uri=" + uri);
                    if (uri != null
                            && (uri.toString().startsWith("file:///") || uri
                            .toString().startsWith("content://"))) {
                        doCropPhoto(uri);
                    } else {
                        Bundle extra = data.getExtras();
                        if (extra != null) {
                            bitmap = (Bitmap) extra.get("data");
                            // A "filePath" extra is the fallback when no bitmap is returned.
                            String fromUnityFilePath = extra
                                    .getString("filePath");

                            if (bitmap != null) {
                                // A side under 300 shows a "too small" toast and is scaled up to
                                // 350x350. For example a 160x160 bitmap is enlarged, while a
                                // 350x350 crop is uploaded unchanged.
                                if (bitmap.getWidth() < 300
                                        || bitmap.getHeight() < 300) {
                                    Toast.makeText(
                                            _activity,
                                            "\t" + getString(R.string.photo_toosmall),
                                            toastShowTime).show();
                                    bitmap = scaleBitmap(bitmap);
                                }
                                sendUnityUpLoadIcon(bitmap);
                            } else if (fromUnityFilePath != null) {
                                FileInputStream fileInputStream = null;
                                try {
                                    fileInputStream = new FileInputStream(
                                            fromUnityFilePath);

                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }

                                bitmap = BitmapFactory
                                        .decodeStream(fileInputStream);
                                if (fileInputStream != null) {
                                    try {
                                        fileInputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (bitmap != null) {
                                    // A bitmap decoded from a file is always rescaled to 350x350
                                    // before upload.
                                    bitmap = scaleBitmap(bitmap);
                                    sendUnityUpLoadIcon(bitmap);
                                } else {
                                    Toast.makeText(
                                            _activity,
                                            "\t" + getString(R.string.photo_error),
                                            toastShowTime).show();
                                }

                            } else {
                                // A result with neither a bitmap nor a file path only shows an
                                // error toast.
                                Toast.makeText(_activity,
                                        "\t" + getString(R.string.photo_error),
                                        toastShowTime).show();
                            }
                        } else {
                            Toast.makeText(_activity,
                                    "\t" + getString(R.string.photo_error),
                                    toastShowTime).show();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    public void showChoosePicDialog() {

        if (_activity != null) {
            // Building the dialog on the UI thread lets callers on other threads use this method.
            _activity.runOnUiThread(new Runnable() {
                public void run() {
                    new AlertDialog.Builder(_activity)
                            .setTitle(getString(R.string.photo_title))
                            .setItems(
                                    new String[]{
                                            getString(R.string.photo_camera),
                                            getString(R.string.photo_photo),
                                            getString(R.string.photo_cancel)},
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // The order of the items sets the index: 0 opens the
                                            // camera, 1 opens the gallery and 2 closes the dialog.
                                            switch (which) {
                                                case 0:
                                                    getPicFromCapture();
                                                    break;
                                                case 1:
                                                    getPicFromContent();
                                                    break;
                                                case 2:
                                                    dialog.dismiss();
                                                    break;

                                                default:
                                                    break;
                                            }
                                        }
                                    }).create().show();
                }
            });
        }
    }
}
