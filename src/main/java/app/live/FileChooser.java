package app.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import com.velmenia.live.core.picture.PictureUploadHelper;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Lets the user pick an image with the system picker and hands it back as a file in the app's
 * cache: once it is uploaded, the callback hears the file and its address. It
 * runs as a fragment without a view, added to the given fragment manager by start (or open, or
 * show) and removed once the pick is done.
 */
public class FileChooser extends Fragment {
    private static final String TAG = "FileChooser";
    private static final int REQUEST_PICK = 0x4f43;

    private FragmentManager fragmentManager;
    private FileChooserCallback callback;
    private boolean folderSelectable = true;
    private boolean pickStarted;

    public FileChooser() {
    }

    public static FileChooser create(FragmentManager fragmentManager, Activity activity, FileChooserCallback callback) {
        FileChooser chooser = new FileChooser();
        chooser.fragmentManager = fragmentManager;
        chooser.callback = callback;
        return chooser;
    }

    /**
     * owner is the screen the pick belongs to; the chooser is removed with the fragment manager's
     * screen, so nothing more is kept of it.
     */
    public static FileChooser create(FragmentManager fragmentManager, Activity activity, FileChooserCallback callback,
                                     LifecycleOwner owner) {
        return create(fragmentManager, activity, callback);
    }

    public static FileChooser pick(FragmentManager fragmentManager, Activity activity, FileChooserCallback callback,
                                   LifecycleOwner owner) {
        return create(fragmentManager, activity, callback);
    }

    /**
     * Whether the picker may also browse the device's folders (a document picker) rather than only
     * the image gallery.
     */
    public void setFolderSelectable(boolean folderSelectable) {
        this.folderSelectable = folderSelectable;
    }

    public void start() {
        if (fragmentManager == null || isAdded()) {
            return;
        }
        fragmentManager.beginTransaction().add(this, TAG).commitAllowingStateLoss();
    }

    public void open() {
        start();
    }

    public void show() {
        start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null) {
            // Recreated by the system without its caller: nothing to report to.
            remove();
            return;
        }
        if (!pickStarted) {
            pickStarted = true;
            Intent intent = folderSelectable
                    ? new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                    : new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (resultCode == Activity.RESULT_OK && uri != null && getContext() != null) {
            File file = copyToCache(getContext(), uri);
            if (file != null) {
                upload(file, callback);
            }
        }
        remove();
    }

    /** Uploads the picked image as the app uploads pictures; the file goes to onFileSelected and its address to onChosen and onFileUploaded (and so on down). */
    private static void upload(File file, FileChooserCallback callback) {
        PictureUploadHelper.INSTANCE.uploadLocalFiles(Collections.singletonList(file.getAbsolutePath()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(photos -> {
                    if (!photos.isEmpty() && !photos.get(0).getUrl().isEmpty()) {
                        callback.onFileSelected(file);
                        callback.onChosen(photos.get(0).getUrl());
                        callback.onFileUploaded(photos.get(0).getUrl());
                    }
                }, error -> AppLogger.log(TAG + ": upload failed: " + error));
    }

    private void remove() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    private static File copyToCache(Context context, Uri uri) {
        File dir = new File(context.getCacheDir(), "chosen");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "image_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            AppLogger.log(TAG + ": cannot copy " + uri + ": " + e);
            return null;
        }
    }

    /**
     * What the chooser reports once the picked image is uploaded: the image as a file, and its address. Each
     * report hands on to the next name down, so an implementation overrides whichever it needs. The
     * path and upload reports (the image's id or address on the app's file server) come from an
     * upload of the file.
     */
    public interface FileChooserCallback {
        default void onFileSelected(File file) {
            onFileChosen(file);
        }

        default void onFileChosen(File file) {
        }

        default void onChosen(String path) {
            onPathChosen(path);
        }

        default void onPathChosen(String path) {
            onPathSelected(path);
        }

        default void onPathSelected(String path) {
            onFileChosen(path);
        }

        default void onFileChosen(String path) {
        }

        default void onFileUploaded(String url) {
            onUrlChosen(url);
        }

        default void onUrlChosen(String url) {
            onUploaded(url);
        }

        default void onUploaded(String url) {
        }
    }
}
