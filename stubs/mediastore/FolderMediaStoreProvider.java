/*
 * Stand-in for the device's media store (content authority "media"), which Robolectric does not
 * have. It answers the MediaStore.Images queries of the external volume with the image files found
 * under the folder named by the system property "mediastore.folder" (default
 * stubs/mediastore/images), each file's bucket being the name of its parent folder. The internal
 * volume (the system's own images) answers with no rows. Register it with
 * Robolectric.buildContentProvider(FolderMediaStoreProvider.class).create(info) where
 * info.authority is "media".
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FolderMediaStoreProvider extends ContentProvider {

    public FolderMediaStoreProvider() {
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (projection == null) {
            projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        if (!MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
            return cursor;
        }
        List<File> images = new ArrayList<File>();
        collect(new File(System.getProperty("mediastore.folder", "stubs/mediastore/images")), images);
        for (File image : images) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                if (MediaStore.Images.Media.DATA.equals(projection[i])) {
                    row[i] = image.getAbsolutePath();
                } else if (MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(projection[i])) {
                    row[i] = image.getParentFile().getName();
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static void collect(File folder, List<File> images) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collect(file, images);
            } else if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                images.add(file);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/image";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only media store stand-in");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only media store stand-in");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only media store stand-in");
    }
}
