/*
 * Builds a static index of device images grouped by bucket display name, reading the external
 * MediaStore image table and then the internal one. loadFolders fills the shared folders map and
 * folderNames list, and FolderAdapter reads both directly, so loadFolders must run before that
 * adapter counts or draws rows. Each call clears the map and rebuilds it. The map it returns is
 * the same static object, not a copy.
 */
package com.galnotra.mate;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GalleryLoader {

    public static Map<String, ArrayList<ImageEntry>> folders = new HashMap<String, ArrayList<ImageEntry>>();
    public static ArrayList<ImageEntry> photos = new ArrayList<ImageEntry>();
    /**
     * Stays null until the first loadFolders call finishes. It is a snapshot of the map keys in
     * HashMap order, which is not sorted.
     */
    public static ArrayList<String> folderNames;

    public static Map<String, ArrayList<ImageEntry>> loadFolders(Activity context) {
        folders.clear();

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int bucketColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

        while (cursor.moveToNext()) {
            String path = cursor.getString(dataColumn);
            String bucket = cursor.getString(bucketColumn);

            ImageEntry entry = new ImageEntry(bucket, path);
            if (folders.containsKey(bucket)) {
                folders.get(bucket).add(entry);
            } else {
                ArrayList<ImageEntry> bucketImages = new ArrayList<ImageEntry>();
                bucketImages.add(entry);
                folders.put(bucket, bucketImages);
            }
        }
        cursor.close();

        Uri uri2 = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        String[] projection2 = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        Cursor cursor2 = context.getContentResolver().query(uri2, projection2, null, null, null);

        int dataColumn2 = cursor2.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int bucketColumn2 = cursor2.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

        while (cursor2.moveToNext()) {
            String path = cursor2.getString(dataColumn2);
            String bucket = cursor2.getString(bucketColumn2);

            ImageEntry entry = new ImageEntry(bucket, path);
            // Internal rows join any list the external pass made for the same bucket name. For
            // example, two external Camera rows and one internal Camera row end as one Camera list
            // of three entries.
            if (folders.containsKey(bucket)) {
                folders.get(bucket).add(entry);
            } else {
                ArrayList<ImageEntry> bucketImages = new ArrayList<ImageEntry>();
                bucketImages.add(entry);
                folders.put(bucket, bucketImages);
            }
        }
        cursor2.close();

        folderNames = new ArrayList<String>(folders.keySet());

        return folders;
    }
}
