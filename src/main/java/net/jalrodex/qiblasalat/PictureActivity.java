/*
 * Shows a diagram image, picking a French or a default file name from the app language. When
 * storage permission is held and the file is already in the public Pictures folder, it is shown at
 * once. Otherwise DownloadManager fetches it into that folder, and a broadcast receiver shows it
 * when the download completes. If the permission is missing, it is requested, and a grant starts
 * the download from onRequestPermissionsResult. A flag records whether the receiver was
 * registered, so onDestroy only unregisters a receiver that exists.
 */
package net.jalrodex.qiblasalat;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

public class PictureActivity extends AppCompatActivity {

    Uri imageUri;
    File imageFile;
    String storagePath;
    String language, fileName, packageName;
    private long downloadId;
    /**
     * unregisterReceiver throws for a receiver that was never registered, so onDestroy checks this
     * flag first.
     */
    private boolean receiverRegistered = false;
    PhotoView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        language = getString(R.string.lang_app);
        // Every language except "fr" gets the same default file name.
        if (!language.equals("fr")) {
            fileName = "qibla-compass-map-diagram.jpg";
        } else {
            fileName = "plan-shema-qibla-boussole.jpg";
        }
        imageUri = Uri.parse("https://archive.org/download/islam-ms-pictures-images/" + fileName);
        packageName = getPackageName();

        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            storagePath = Environment.getExternalStorageDirectory().getPath();
            // This is the same path that startDownload writes to, so a completed download is found
            // here on the next launch.
            imageFile = new File(storagePath+"/"+ Environment.DIRECTORY_PICTURES+"/"+fileName);
            if (imageFile.exists()){
                photoView = findViewById(R.id.imageView);
                photoView.setImageURI(Uri.parse(storagePath+"/"+Environment.DIRECTORY_PICTURES+"/"+fileName));
            } else {
                downloadId = startDownload(imageUri);
                IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                registerReceiver(downloadReceiver, intentFilter);
                receiverRegistered = true;
            }
        } else {
            // Request code 12 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 12);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for request 12 starts the download; a denial leaves the screen without an
        // image.
        if (requestCode == 12 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadId = startDownload(imageUri);
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            registerReceiver(downloadReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * Queues the download into the public Pictures folder under fileName and returns its id, which
     * the receiver compares against.
     */
    private long startDownload(Uri uri) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle("Image Download");
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, fileName);
        return downloadManager.enqueue(request);
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            storagePath = Environment.getExternalStorageDirectory().getPath();
            // The toast appears only for this activity's download id.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId) {
                Toast toast = Toast.makeText(PictureActivity.this, R.string.DownloadPicFinish,
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 25, 200);
                toast.show();
            }
            // The image is reloaded from the Pictures path on each completion broadcast, whether
            // or not the id matched.
            photoView = findViewById(R.id.imageView);
            photoView.setImageURI(Uri.parse(storagePath+"/"+Environment.DIRECTORY_PICTURES+"/"+fileName));
        }
    };
}
