/*
 * Runs the screen where a four-part collage is built, rearranged, saved and ordered as a print.
 * Each CustomImageView in parts carries an image plus a path, a URL list and a layout ID. Taps
 * open a picker or a popup menu whose results come back through onActivityResult with request code
 * 95, and long presses start a drag whose drop swaps everything two parts carry. A part's tag
 * marks it empty ("zero") or filled (1), and checkout, drag start, drop and tap handling all
 * branch on it. Saving and ordering share one sequence: resize and hide collageLayout, wait 200
 * ms, then an AsyncTask captures the layout as a bitmap on the UI thread, writes it as a JPEG in
 * the background and finishes back on the UI thread.
 */
package com.galnotra.mate.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnotra.mate.CustomImageView;
import com.galnotra.mate.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import ly.kite.e.d_2;
import ly.kite.e.e_2;
import ly.kite.e.g;
import ly.kite.f.f;

public class MainCollageActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener, View.OnClickListener, View.OnLongClickListener {
    /**
     * Options menu kept from onCreateOptionsMenu. updatePriceLabels looks up the size items in it,
     * so it must be set before that method runs.
     */
    Menu menu;

    //toolbar sub menu size
    MenuItem largeItem;
    /**
     * The three size items behave as one single-choice group: onOptionsItemSelected checks the
     * chosen one and unchecks the other two by hand.
     */
    MenuItem mediumItem;
    MenuItem xlargeItem;

    /**
     * One of "medium", "large" or "xlarge", first taken from the "whatIsSelected" extra and later
     * changed by the size menu. It sets the title, the checked menu item, the size ID sent with an
     * order and the value stored with a saved collage.
     */
    String collageSize;
    LinearLayout successLayout;

    /**
     * Preferences file "CURRENCY CHECKBOX", read for the currency flags that choose which price
     * titles the size items show.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;


    LinearLayout collageLayout;
    int layoutWidth, layoutHeight;

    /**
     * Set only after an order comes back with RESULT_OK. While it is true, the next back press
     * hides the success overlay instead of leaving the screen.
     */
    boolean orderPlaced = false;
    /**
     * Set by drops, new or edited parts, deletes and flips. While false, back and home leave at
     * once; while true, they first ask whether to discard or save.
     */
    boolean collageEdited = false;
    /**
     * Image locations of the four parts, in part order, taken from the intent when a saved collage
     * is reopened. loadPartImages reads one entry per part, so the list needs at least four
     * entries.
     */
    ArrayList<String> partLocations;

    //current collage part data
    int selectedPartId;
    /**
     * The part the popup menu and request 95 results act on. It is looked up again from
     * selectedPartId before most uses.
     */
    CustomImageView selectedPart;
    CustomImageView partImage1, partImage2, partImage3, partImage4;
    /**
     * The initializer copies the four partImage fields while they are still null, so every element
     * starts null. onCreate then fills the array from the layout, and the partImage fields
     * themselves stay null.
     */
    private CustomImageView[] parts = {partImage1, partImage2, partImage3, partImage4};

    /**
     * Taken once in onCreate and used as the file name of the order image, so every order from
     * this screen writes to the same file.
     */
    long creationTime;

    /**
     * Shared by OrderCollageTask and SaveCollageTask. Each task creates a new dialog in
     * onPreExecute. For orders it is dismissed in giveCollageBack or in onActivityResult for
     * request code 20; for saves it is dismissed in saveCollageRecord.
     */
    private ProgressDialog orderProgressDialog;

    /**
     * Null for a new collage until SaveCollageTask sets it from the entered name. A collage
     * reopened from saves gets it from the intent, and then saving reuses that name without
     * asking.
     */
    String collageName;

    /**
     * Size every part image is decoded to. Checkout enlarges the collage layout to twice each
     * value, 2526 by 3572 pixels.
     */
    int partWidth = 1263, partHeight = 1786;

    private final boolean isLocked = false;


 // DRAG AND DROP PART EVENT HANDLER
    View.OnDragListener partDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View view, DragEvent dragEvent) {
            switch (dragEvent.getAction()) {
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.i("Drag Event", "Entered");
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.i("Drag Event", "Exited");
                    break;
                case DragEvent.ACTION_DROP:

                    // Swap everything the two parts carry: drawable, path, URL list and layout ID.
                    // Dragging starts only from filled parts, so the dropped part is always filled.
                    collageEdited = true;
                    // Dropped: swap image and part data between the two views
                    CustomImageView targetedPart = (CustomImageView) view;
                    // Local state is the view onLongClick passed to startDrag, so it is the part
                    // where the drag began. Dropping a part on itself makes both references the
                    // same view, and every swap below leaves it unchanged.
                    CustomImageView droppedPart = (CustomImageView) dragEvent.getLocalState();

                    // Both drawables are read before either view is changed. Setting one first and
                    // reading afterwards would put the same image into both parts.
                    Drawable targetImage = targetedPart.getDrawable();
                    Drawable droppedImage = droppedPart.getDrawable();


                    droppedPart.setImageDrawable(targetImage);


                    // Only the empty-target case changes tags. Dragging filled part A onto empty
                    // part B leaves A tagged "zero" and showing B's empty drawable, while B is
                    // tagged 1 and shows A's image. Between two filled parts both tags stay 1.
                    if (targetedPart.getTag().equals("zero")) {
                        droppedPart.setTag("zero");
                        targetedPart.setTag(1);
                    }



                    targetedPart.setImageDrawable(droppedImage);

                    // All URL lists, layout IDs and paths are read first, then written crosswise,
                    // for the same reason the drawables are.
                    ArrayList<String> droppedPartURLS = droppedPart.getURLS();
                    ArrayList<String> targetedPartURLS = targetedPart.getURLS();

                    int targetedLayoutID = targetedPart.getLayoutID();
                    int droppedLayoutID = droppedPart.getLayoutID();

                    String droppedPath = droppedPart.getPath();
                    String targetPath = targetedPart.getPath();

                    targetedPart.setPath(droppedPath);
                    targetedPart.setURLS(droppedPartURLS);
                    targetedPart.setLayoutID(droppedLayoutID);

                    droppedPart.setPath(targetPath);
                    droppedPart.setURLS(targetedPartURLS);
                    droppedPart.setLayoutID(targetedLayoutID);

                    break;
            }
            // Returning true for every action, including ACTION_DRAG_STARTED, keeps each part
            // registered for the rest of the drag, so any part can receive the drop.
            return true;
        }
    };

    //gray drag shadow the size of the dragged part
    private class PartDragShadow extends View.DragShadowBuilder {
        ColorDrawable shadow;

        /**
         * The shadow is a plain light gray rectangle rather than a picture of the part.
         */
        public PartDragShadow(View view) {
            super(view);
            shadow = new ColorDrawable(Color.LTGRAY);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            shadow.draw(canvas);
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
            // Sizes the gray drawable to the dragged view and places the touch point at its
            // centre. A 400 by 560 view gives a 400 by 560 shadow held at (200, 280).
            View view = getView();


            int height = view.getHeight();
            int width = view.getWidth();


            shadow.setBounds(0, 0, width, height);

            shadowSize.set(width, height);
            shadowTouchPoint.set(width / 2, height / 2);
        }
    }


    /**
     * Sets the checked size item and the price titles of the three size items from collageSize and
     * the currency flags. It reads menu, so it is called from onCreateOptionsMenu after the menu
     * is stored.
     */
    private void updatePriceLabels() {

        final Boolean eurSelected = prefs.getBoolean("eur", false);
         final Boolean usdSelected = prefs.getBoolean("usd", false);
         // The pound flag is read under the key "gpb". It has to match the key the currency
         // preference is saved under.
         final Boolean gbpSelected = prefs.getBoolean("gpb", false);


        // The items are looked up before the delay so the UI-thread runnable can use them.
        // onOptionsItemSelected later reuses these same fields.
        largeItem = menu.findItem(R.id.large);
        mediumItem = menu.findItem(R.id.medium);
        xlargeItem = menu.findItem(R.id.xlarge);

        // The update runs 700 ms later on a Timer thread, which ends after it. runOnUiThread moves
        // it back to the UI thread, because menu items must only be changed there.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask(){

            @Override
            public void run() {
                timer.cancel();

                runOnUiThread(new Runnable() {
                    public void run() {
                       // Exactly one item gets checked when collageSize is one of the three known
                       // values. Any other value leaves all three unchecked.
                       if (collageSize.equals("xlarge")) {
                            xlargeItem.setChecked(true);}
                        if (collageSize.equals("large")) {
                            largeItem.setChecked(true);}
                        if (collageSize.equals("medium")) {
                            mediumItem.setChecked(true);}


                        // The first set flag wins, in the order euro, pound, dollar. With no flag
                        // set, the titles stay as the menu resource defines them.
                        if (eurSelected) {
                            mediumItem.setTitle(getResources().getString(R.string.mediumEUR));
                            largeItem.setTitle(getResources().getString(R.string.largeEUR));
                            xlargeItem.setTitle(getString(R.string.xlargeEUR));
                        } else if (gbpSelected) {

                            mediumItem.setTitle(getResources().getString(R.string.mediumGPB));
                            largeItem.setTitle(getResources().getString(R.string.largeGPB));
                            xlargeItem.setTitle(getString(R.string.xlargeGPB));
                        } else if (usdSelected) {
                            mediumItem.setTitle(getResources().getString(R.string.mediumUSD));
                            largeItem.setTitle(getResources().getString(R.string.largeUSD));
                            xlargeItem.setTitle(getString(R.string.xlargeUSD));
                        }
                    }
                });
            }

        }, 700);

    }

    /**
     * No order: closes the order dialog, shows "Error" and gives the collage back at its on-screen
     * size.
     */
    private void giveCollageBack() {
        orderProgressDialog.dismiss();
        Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
        collageLayout.setLayoutParams(params);
        collageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Passes an anonymous g callback to e_2.a(this).a. The overload taking a d_2 builds the order
     * from the written image file and submits it. The overload taking an Exception restores the
     * collage through giveCollageBack, and the one with no argument does nothing.
     */
    private void orderCollage(final String imageUrl) {
        e_2.a(this).a(new g() {

            @Override
            public void a(d_2 product) {
                ly.kite.i.b_2 imageSource = new ly.kite.i.b_2(imageUrl);

                // collageSize picks the size ID: "medium" gives "a3_poster", "large" gives
                // "a2_poster" and "xlarge" gives "a1_poster". Any other value leaves the empty
                // string.
                String sizeID = "";

                if (collageSize.equals("medium")) {
                    sizeID = "a3_poster";
                }
                if (collageSize.equals("large")) {
                    sizeID = "a2_poster";
                }
                if (collageSize.equals("xlarge")) {
                    sizeID = "a1_poster";
                }

                // One print job is built from the size entry that product.g returns for sizeID and
                // from the image file. It is then added to a new order, which submitOrder sends
                // off with request code 20.
                f printJob = f.a(product.g(sizeID), imageSource);
                ly.kite.f.g order = new ly.kite.f.g();
                order.a(printJob);

                submitOrder(order);

            }

            @Override
            public void a(Exception e) {
                // Closes the order dialog and brings back the on-screen layout, so the user can
                // try checkout again.
                giveCollageBack();
            }

            @Override
            public void a() {

            }
        });
    }


    /**
     * Order pipeline: onPreExecute shows the dialog and captures the enlarged layout on the UI
     * thread. doInBackground writes the capture to a file, and onPostExecute restores the layout
     * and starts the order. It is started only from checkout, after all four parts are filled.
     */
    public class OrderCollageTask extends AsyncTask {
        /**
         * Stays null when writing fails. saveTempImage returns null in that case.
         */
        File tempFile;
        Bitmap collageBitmap = null;

        /**
         * Writes collageBitmap as JPEG at quality 90 to prntmte/data/temp under external storage.
         * The folder gets an empty .nomedia file, and the image is named from creationTime. The
         * urls arguments are not read.
         */
        protected String saveTempImage(String... urls){
            FileOutputStream fileOutput = null;
            try{
                String filename = creationTime + ".jpg";
                // The name holds no '/', so lastIndexOf returns -1 and substring(0) keeps the
                // whole name. For example, "123.jpg" stays "123.jpg".
                filename = filename.substring(filename.lastIndexOf('/') + 1);
                File sdCard = Environment.getExternalStorageDirectory();
                File destinationFile = new File(sdCard.getAbsolutePath()+"/prntmte/data/temp/");
                // The .nomedia file keeps the media scanner from listing these images.
                destinationFile.mkdirs();
                new File(destinationFile, ".nomedia").createNewFile();
                File file = new File(destinationFile, filename);
                fileOutput = new FileOutputStream(file);
                collageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutput);
                fileOutput.flush();
                fileOutput.close();
                tempFile = file;
            }

            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                // The close after success repeats one that already ran and has no further effect.
                // When the stream was never opened, the NullPointerException from the null stream
                // is swallowed here.
                try{
                    fileOutput.close();
                }
                catch (Exception e)
                {

                }
            }


            // null when the image could not be written
            return tempFile == null ? null : tempFile.getAbsolutePath();
        }

        /**
         * Runs on the UI thread. It first puts collageLayout back to the on-screen size saved at
         * checkout, then either gives the collage back or places the order with the file path.
         */
        protected void onTempImageSaved(String fileName)
        {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
            collageLayout.setLayoutParams(params);

            // Both a failed capture and a failed write lead to the same error path.
            if (collageBitmap == null || fileName == null) {
                giveCollageBack();
            } else {
                System.out.println(fileName);
                orderCollage(fileName);
            }


        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveTempImage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object fileName) {
            onTempImageSaved((String)fileName);
        }

        /**
         * Runs on the UI thread before doInBackground, so the view is drawn on the thread that
         * owns it. The background step only compresses and writes the finished bitmap.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            orderProgressDialog = new ProgressDialog(MainCollageActivity.this);
            orderProgressDialog.setMessage(getResources().getString(R.string.longwait));
            orderProgressDialog.setIndeterminate(false);
            orderProgressDialog.setCancelable(false);
            orderProgressDialog.show();

            collageBitmap = captureView(collageLayout);
        }
    }


    /**
     * Save pipeline: it captures the layout at its current on-screen size and writes a low-quality
     * JPEG named after the collage. It then records the name, the thumbnail path and all part data
     * in shared preferences, and finally closes the screen with RESULT_OK.
     */
    public class SaveCollageTask extends AsyncTask {
        File savedFile;
        Bitmap collageBitmap = null;

        protected String saveCollageImage(String... params){
            FileOutputStream fileOutput = null;
            try{
                // collageName is set here, on the background thread. saveCollageRecord reads it
                // later, after onPostExecute. It also names a preferences file, which may hold
                // no '/'.
                collageName = params[0].replace('/', '_');

                String filename = collageName + ".jpg";
                filename = filename.substring(filename.lastIndexOf('/') + 1);
                File sdCard = Environment.getExternalStorageDirectory();
                // Saved images go to prntmte/Temp/saved under external storage, which also gets a
                // .nomedia file. Saving the same name again overwrites the earlier image.
                File destinationFile = new File(sdCard.getAbsolutePath() + "/prntmte/Temp/saved/");
                destinationFile.mkdirs();
                new File(destinationFile, ".nomedia").createNewFile();
                File file = new File(destinationFile, filename);
                fileOutput = new FileOutputStream(file);
                // Quality 40 keeps the stored thumbnail small; the order image uses 90.
                collageBitmap.compress(Bitmap.CompressFormat.JPEG, 40, fileOutput);
                fileOutput.flush();
                fileOutput.close();
                savedFile = file;
            }

            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                try{
                    fileOutput.close();
                }
                catch (Exception e)
                {

                }
            }


            // null when the image could not be written
            return savedFile == null ? null : savedFile.getAbsolutePath();
        }

        /**
         * Runs on the UI thread with the path from saveCollageImage. collageNames and
         * collageThumbs in the "prntmte" file are two parallel JSON lists, with a collage's name
         * and its thumbnail path at the same index.
         */
        protected void saveCollageRecord(String pathThumbnail)
        {
            orderProgressDialog.dismiss();
            if (pathThumbnail == null) {
                // Nothing was saved: the collage stays open to try again.
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                collageLayout.setVisibility(View.VISIBLE);
                return;
            }
            SharedPreferences prefs = getSharedPreferences("prntmte", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            Gson gson = new Gson();

            // Either key may be missing. Gson then gets null and returns null, which the else
            // branch below handles by starting both lists fresh.
            String json = prefs.getString("collageNames", null);
            String thumbjson = prefs.getString("collageThumbs", null);


            Type type = new TypeToken<ArrayList<String>>(){}.getType();
            ArrayList<String> collageNames = gson.fromJson(json, type);

            ArrayList<String> collageThumbs = gson.fromJson(thumbjson, type);


            // A known name keeps its place in both lists, because the thumbnail path is rebuilt
            // from the same name and so is unchanged. A new name is appended to both lists, so
            // their indexes stay aligned.
            if (collageNames != null)
            {
                if (collageNames.contains(collageName))
                {
                    collageThumbs.set(collageThumbs.indexOf(pathThumbnail) , pathThumbnail);

                }
                else
                {
                    collageNames.add(collageName);
                    collageThumbs.add(pathThumbnail);
                }
            }
            else
            {
                collageNames = new ArrayList<String>();
                collageThumbs = new ArrayList<String>();

                collageNames.add(collageName);
                collageThumbs.add(pathThumbnail);
            }


            String newjson = gson.toJson(collageNames);
            String thumbjson2 = gson.toJson(collageThumbs);

            editor.putString("collageNames", newjson);
            editor.putString("collageThumbs", thumbjson2);
            editor.apply();


            // Each collage also has a preferences file of its own, named after collageName. This
            // is why the name cannot contain '/'.
            SharedPreferences collageprefs = getSharedPreferences(collageName, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = collageprefs.edit();
            ArrayList<String> collageParts = new ArrayList<>();

            //store the parts in prefs
            for (int i = 0; i < parts.length; i++) {
                // Paths are stored in part order, and an empty part keeps whatever path its view
                // still holds.
                collageParts.add(parts[i].getPath());
            }


            // Layout IDs are stored in the same part order as the paths.
            ArrayList<Integer> layoutids = new ArrayList<>();

            //store the parts in prefs
            for (int i = 0; i < parts.length; i++) {
                layoutids.add(parts[i].getLayoutID());
            }

            String collageParts_JSON = gson.toJson(collageParts);
            String layoutids_JSON = gson.toJson(layoutids);

            // One JSON URL list per part, under partURLS1 to partURLS4. These key names match the
            // intent extras onCreate reads when a saved collage is reopened.
            String partUrls1 = gson.toJson(parts[0].getURLS());
            String partUrls2 = gson.toJson(parts[1].getURLS());
            String partUrls3 = gson.toJson(parts[2].getURLS());
            String partUrls4 = gson.toJson(parts[3].getURLS());


            prefEditor.putString("partLocations", collageParts_JSON);
            prefEditor.putString("partURLS1", partUrls1);
            prefEditor.putString("partURLS2", partUrls2);
            prefEditor.putString("partURLS3", partUrls3);
            prefEditor.putString("partURLS4", partUrls4);
            prefEditor.putString("collageSize", collageSize);
            prefEditor.putString("collagePartIDS", layoutids_JSON);

            prefEditor.apply();



            // Reporting RESULT_OK and finishing ends the editor after a successful save. The
            // failure path above returns before this point and keeps the screen open.
            setResult(RESULT_OK);
            finish();
        }
        @Override
        protected Object doInBackground(Object[] params) {
            return saveCollageImage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object fileName) {
            saveCollageRecord((String)fileName);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            orderProgressDialog = new ProgressDialog(MainCollageActivity.this);
            orderProgressDialog.setMessage("Please wait...");
            orderProgressDialog.setIndeterminate(false);
            orderProgressDialog.setCancelable(false);
            orderProgressDialog.show();

            collageBitmap = captureView(collageLayout);
        }
    }

    /**
     * Returns true whenever getActiveNetworkInfo returns a NetworkInfo, and false when it returns
     * null.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns a new mirrored copy of source. Direction 1 mirrors top to bottom, direction 2
     * mirrors left to right, and any other value returns null.
     */
    public Bitmap flipBitmap(Bitmap source, int direction) {

        Matrix matrix = new Matrix();

        switch (direction) {
            case 1: // Vertical- over the horizontal axis
                matrix.preScale(1.0f, -1.0f);
                break;
            case 2: // horizontal - over the vertical axis
                matrix.preScale(-1.0f, 1.0f);
                break;
            default:
                return null;
        }


        // The last argument turns on filtering. The copy has the same width and height as source.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix,
                true);
    }

    /**
     * Renders v into a new ARGB_8888 bitmap of its current width and height. At the checkout size
     * of 2526 by 3572 this is about 36 MB of pixels.
     */
    Bitmap captureView(View v) {
        int width = v.getWidth();
        int height = v.getHeight();

        // Measuring and laying out with EXACTLY specs at the view's own size lays the children out
        // again before v.draw paints them onto the canvas.
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);

        return bitmap;
    }




    /**
     * Counts finished part loads, both successes and failures with a non-empty location. When it
     * reaches filledPartCount, the loading dialog is closed.
     */
    int loadedPartCount = 0;

    /**
     * Starts one Glide load per part from partLocations. Each result arrives later on its own
     * callback, so the loads may finish in any order.
     */
    void loadPartImages() {
        for (int i = 0; i < parts.length; i++) {
            System.out.println(partLocations.get(i));

            final int index = i;

            // Skipping the memory and disk caches makes Glide read the file again each time.
            // override makes Glide decode every image at partWidth by partHeight.
            Glide.with(this)
                    .load(partLocations.get(i))
                    .asBitmap()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(partWidth, partHeight).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    System.out.println(resource.getHeight());
                    System.out.println(resource.getWidth());

                    // index is copied to a final local so each callback writes to its own part.
                    parts[index].setImageBitmap(resource);
                    parts[index].setTag(1);

                    loadedPartCount++;

                    // Example: locations ["a", "", "b", "c"] give filledPartCount 3. The load for
                    // the empty entry fails and is not counted, and the third finished filled part
                    // closes the dialog.
                    if (loadedPartCount == filledPartCount) {

                        Handler handler = new Handler();
                        // The dialog closes 500 ms after the last load, not at once.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        }, 500);

                    }
                }


                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // A filled part whose image no longer loads stays empty, but still counts.
                    String location = partLocations.get(index);
                    if (location != null && !location.isEmpty() && ++loadedPartCount == filledPartCount) {
                        loadingDialog.dismiss();
                    }
                }
            });


        }
    }
    /**
     * Shared by the reopen flow in onCreate and by loadPartImage. Each flow creates a new dialog
     * before it starts loading.
     */
    ProgressDialog loadingDialog;

    /**
     * Loads one picked or edited image into selectedPart under a blocking dialog. selectedPart
     * must already be set, and onActivityResult does this before calling here.
     */
    void loadPartImage(String url) {

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Please wait...");
        loadingDialog.setIndeterminate(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // The path is set before loading starts, so the part keeps the new path even if the image
        // fails to load.
        selectedPart.setPath(url);


        Glide.with(this)
                .load(url)
                .asBitmap()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(partWidth, partHeight).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                System.out.println(resource.getHeight());
                System.out.println(resource.getWidth());

                selectedPart.setImageBitmap(resource);
                selectedPart.setTag(1);

                // The dialog closes 400 ms after the image is set.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                }, 400);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // On failure the dialog closes at once and an error toast is shown. The tag and
                // image stay as they were.
                loadingDialog.dismiss();
                Toast.makeText(MainCollageActivity.this, getResources().getString(R.string.errorcreatingpart), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Number of non-empty part paths in the reopened collage. It is compared against
     * loadedPartCount.
     */
    int filledPartCount = 0;
    /**
     * True when the intent reopens a saved collage, whose parts and names then come from intent
     * extras.
     */
    boolean fromSaves = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_collage);

        Intent intent = getIntent();

        // collageSize must be set by the intent, because the equals calls below and elsewhere read
        // it without a null check.
        collageSize = intent.getStringExtra("whatIsSelected");

        // The editor is created here, but this class only reads prefs.
        prefs = getSharedPreferences("CURRENCY CHECKBOX", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        fromSaves = intent.getBooleanExtra("fromSaves", false);

        successLayout = (LinearLayout) findViewById(R.id.successlayout);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        successLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                successLayout.setVisibility(View.GONE);
            }
        });

        // Only the three known sizes set a title. Any other value leaves the default title.
        if (collageSize.equals("medium")) {
            setTitle(getString(R.string.medium));
        }

        if (collageSize.equals("large")) {
            setTitle(getString(R.string.large));
        }

        if (collageSize.equals("xlarge")) {
            setTitle(getString(R.string.xlarge));
        }

        collageLayout = (LinearLayout) findViewById(R.id.layout);

        // Read this early, before the first layout, these may be 0. Checkout and the save dialogs
        // read the size again before they change the layout.
        layoutWidth = collageLayout.getWidth();
        layoutHeight = collageLayout.getHeight();


        // One timestamp per screen instance, used for the order image file name.
        creationTime = System.currentTimeMillis();


        // Fills the null slots the field initializer left. Every listener set below relies on
        // these four views.
        parts[0] = (CustomImageView) findViewById(R.id.part1);
        parts[1] = (CustomImageView) findViewById(R.id.part2);
        parts[2] = (CustomImageView) findViewById(R.id.part3);
        parts[3] = (CustomImageView) findViewById(R.id.part4);


        // Each part gets the same three handlers, so tap, long press and drop behave the same for
        // all four.
        for (int i = 0; i < parts.length; i++) {
            parts[i].setOnClickListener(this);
            parts[i].setOnLongClickListener(this);
            parts[i].setOnDragListener(partDragListener);
        }

        // The dialog is shown before the loads start. loadPartImages closes it once the filled
        // parts have finished.
        if (fromSaves) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("Please wait...");
            loadingDialog.setIndeterminate(false);
            loadingDialog.setCancelable(false);
            loadingDialog.show();

            parts[0].setURLS(getIntent().getStringArrayListExtra("partURLS1"));
            parts[1].setURLS(getIntent().getStringArrayListExtra("partURLS2"));
            parts[2].setURLS(getIntent().getStringArrayListExtra("partURLS3"));
            parts[3].setURLS(getIntent().getStringArrayListExtra("partURLS4"));

            // Extras use the same key names that saveCollageRecord writes to preferences.
            partLocations = getIntent().getStringArrayListExtra("partLocations");
            collageName = getIntent().getStringExtra("collageName");


            //check how many parts need to be loaded
            for (int i = 0; i < partLocations.size(); i++) {
                // Paths are set before loading, so every part holds its saved path even if its
                // image fails to load.
                parts[i].setPath(partLocations.get(i));

                if (parts[i].getPath() != null && !parts[i].getPath().isEmpty()) {
                    filledPartCount++;
                }
            }


            // Layout IDs arrive as strings and are parsed one per part. The list needs at least
            // four entries.
            ArrayList<String> layoutids = getIntent().getStringArrayListExtra("collagePartIDS");

            parts[0].setLayoutID(Integer.valueOf(layoutids.get(0)));
            parts[1].setLayoutID(Integer.valueOf(layoutids.get(1)));
            parts[2].setLayoutID(Integer.valueOf(layoutids.get(2)));
            parts[3].setLayoutID(Integer.valueOf(layoutids.get(3)));

            loadPartImages();
        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.menu = menu;

        // The items must be inflated before updatePriceLabels looks them up by ID.
        getMenuInflater().inflate(R.menu.main_collage_menu, menu);

        updatePriceLabels();

        return true;
    }

    @Override
    public boolean onLongClick(View view) {
        // Only filled parts can be dragged. This is why the drop handler may treat the dropped
        // part as filled.
        if (!view.getTag().equals("zero")) {

            // The clip data is empty because the dragged view travels as local state, the third
            // argument to startDrag.
            ClipData clipData = ClipData.newPlainText("", "");
            View.DragShadowBuilder dragShadowBuilder = new PartDragShadow(view);
            view.startDrag(clipData, dragShadowBuilder, view, 0);
        }
        // Returning true consumes the long press, including on empty parts where no drag starts.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Size items change only collageSize and the check marks. Checkout, home and back start
        // the other flows.
        int id = item.getItemId();


        switch (id) {
            case R.id.medium:

                // Each size case stores the clicked item back into its field before changing the
                // check marks.
                mediumItem = item;


                mediumItem.setChecked(true);
                largeItem.setChecked(false);

                xlargeItem.setChecked(false);

                collageSize = "medium";

                break;
            case R.id.large:

                largeItem = item;

                mediumItem.setChecked(false);
                largeItem.setChecked(true);

                xlargeItem.setChecked(false);


                collageSize = "large";


                break;
            case R.id.xlarge:

                xlargeItem = item;

                mediumItem.setChecked(false);
                largeItem.setChecked(false);
                xlargeItem.setChecked(true);

                collageSize = "xlarge";
                break;

            case R.id.checkout:

                // Without any network info, checkout stops at a toast and nothing is captured.
                if (!isNetworkAvailable()) {
                    Toast.makeText(this, getResources().getString(R.string.nointernetfound), Toast.LENGTH_SHORT).show();
                }
                else {


                    // setTag(1) stores an Integer, so equals(1) is true only for filled parts. A
                    // "zero" tag makes this false, and any empty part blocks the order.
                    if (parts[0].getTag().equals(1) && parts[1].getTag().equals(1) && parts[2].getTag().equals(1) && parts[3].getTag().equals(1)) {
                        // The current on-screen size is kept so onTempImageSaved, giveCollageBack
                        // and onActivityResult can restore it.
                        layoutHeight = collageLayout.getHeight();
                        layoutWidth = collageLayout.getWidth();

                        collageLayout.setVisibility(View.INVISIBLE);

                        // The layout is enlarged to two part widths by two part heights before
                        // capture, so the ordered image is built from the full-size part bitmaps.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(partWidth * 2, partHeight * 2);
                        collageLayout.setLayoutParams(params);

                        // The 200 ms delay gives the UI thread time to lay the view out at the new
                        // size before captureView reads its width and height.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                OrderCollageTask orderCollageTask = new OrderCollageTask();
                                // The empty array reaches saveTempImage as urls, which is not
                                // read.
                                orderCollageTask.execute(new String[0]);  // Do the work
                            }
                        }, 200);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.collagenotfinished), Toast.LENGTH_LONG).show();
                    }
                }

                break;

            case android.R.id.home:

                // Home follows the same rules as onBackPressed, except that it finishes the screen
                // directly.
                if (!collageEdited) {
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    return true;
                } else{

                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(R.string.discardcollage)
                            .setPositiveButton(R.string.discard, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                }

                            })
                            .setNegativeButton(R.string.save, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                    // A collage with a name is saved again under that name. A new
                                    // one first asks for a name in a text dialog.
                                    if (collageName != null)
                                    {
                                        layoutHeight = collageLayout.getHeight();
                                        layoutWidth = collageLayout.getWidth();

                                        collageLayout.setVisibility(View.INVISIBLE);

                                        // Saving keeps the on-screen size, so the stored image is
                                        // the smaller thumbnail, unlike the enlarged order image.
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
                                        collageLayout.setLayoutParams(params);

                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                SaveCollageTask saveCollageTask = new SaveCollageTask();
                                                saveCollageTask.execute(new String[]{collageName});  // Do the work
                                            }
                                        }, 200);
                                    }
                                    else
                                    {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainCollageActivity.this);
                                        builder.setTitle("Title");

                                        final EditText input = new EditText(getApplicationContext());
                                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                                        builder.setView(input);

                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                layoutHeight = collageLayout.getHeight();
                                                layoutWidth = collageLayout.getWidth();

                                                collageLayout.setVisibility(View.INVISIBLE);

                                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
                                                collageLayout.setLayoutParams(params);

                                                // The entered text is read when OK is pressed.
                                                // SaveCollageTask replaces any '/' in it before
                                                // using it as a file and preferences name.
                                                final String name = input.getText().toString();

                                                Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    public void run() {
                                                        SaveCollageTask saveCollageTask = new SaveCollageTask();
                                                        saveCollageTask.execute(new String[]{name});  // Do the work
                                                    }
                                                }, 200);

                                            }
                                        });
                                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });

                                        builder.show();
                                    }
                                }

                            }).show();

                    // Returning true here stops the home press from reaching the superclass while
                    // the dialog is open.
                    return true;
                }
        }






        // Size items and checkout fall through to the superclass after their work.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // After a successful order the first back press only hides the success overlay and keeps
        // the screen open.
        if (orderPlaced) {
            successLayout.setVisibility(View.GONE);
            orderPlaced = false;
        } else {
            // Unedited collages close right away with a fade.
            if (!collageEdited) {
                super.onBackPressed();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;
            }

            // The discard button finishes without saving. The save button runs the same save flow
            // as the home button.
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.discardcollage)
                    .setPositiveButton(R.string.discard, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }

                    })
                    .setNegativeButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same rule as for home: a known name is reused, otherwise the user is
                            // asked for one.
                            if (collageName != null)
                            {
                                layoutHeight = collageLayout.getHeight();
                                layoutWidth = collageLayout.getWidth();

                                collageLayout.setVisibility(View.INVISIBLE);

                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
                                collageLayout.setLayoutParams(params);

                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        SaveCollageTask saveCollageTask = new SaveCollageTask();
                                        saveCollageTask.execute(new String[]{collageName});  // Do the work
                                    }
                                }, 200);
                            }
                            else
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainCollageActivity.this);
                                builder.setTitle("Title");

                                final EditText input = new EditText(getApplicationContext());
                                input.setInputType(InputType.TYPE_CLASS_TEXT);
                                builder.setView(input);

                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        layoutHeight = collageLayout.getHeight();
                                        layoutWidth = collageLayout.getWidth();

                                        collageLayout.setVisibility(View.INVISIBLE);

                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
                                        collageLayout.setLayoutParams(params);

                                        final  String name = input.getText().toString(); // get the entered text

                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                SaveCollageTask saveCollageTask = new SaveCollageTask();
                                                saveCollageTask.execute(new String[]{name});  // Do the work
                                            }
                                        }, 200);

                                    }
                                });
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });

                                builder.show();
                            }
                        }

                    }).show();

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Request code 20 is the one submitOrder passes. The order dialog has been open since
        // OrderCollageTask started and is closed here.
        if (requestCode == 20) {
            orderProgressDialog.dismiss();

            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(this, getResources().getString(R.string.ordersuccessful), Toast.LENGTH_LONG).show();

                // Both result codes restore the on-screen size saved at checkout. Any other result
                // code leaves the collage hidden and enlarged.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
                collageLayout.setLayoutParams(params);

                collageLayout.setVisibility(View.VISIBLE);

                successLayout.setVisibility(View.VISIBLE);

                // This flag makes the next back press hide the success overlay.
                orderPlaced = true;
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, getResources().getString(R.string.ordercanceled), Toast.LENGTH_LONG).show();

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
                collageLayout.setLayoutParams(params);

                collageLayout.setVisibility(View.VISIBLE);
            }
        }

        // Request code 95 comes back from both the photo picker and the part editor, and both
        // replace the selected part.
        if (requestCode == 95) {
            if (resultCode == RESULT_OK) {

                if (data != null) {
                    collageEdited = true;

                    // Looked up again from selectedPartId, the ID onClick stored, before the part
                    // is changed.
                    selectedPart = (CustomImageView) findViewById(selectedPartId);

                    String partUri = data.getStringExtra("partURI");

                    // The load runs asynchronously, so the layout ID and URL list below are set
                    // before the image appears.
                    loadPartImage(partUri);


                    // A missing layoutID extra gives 0.
                    selectedPart.setLayoutID(data.getIntExtra("layoutID",0));
                    // The URL list is read from an extra whose key is the returned part URI string
                    // itself.
                    selectedPart.setURLS(data.getStringArrayListExtra(partUri));

                } else {
                    Toast.makeText(MainCollageActivity.this, getResources().getString(R.string.errorcreatingpart), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The ID is kept so later handlers can find the same part again.
        selectedPartId = v.getId();
        selectedPart = (CustomImageView) findViewById(selectedPartId);
        // An empty part opens the photo picker. A filled part opens the popup with edit, delete,
        // flip and mirror actions.
        if (selectedPart.getTag().equals("zero")) {
            Intent intent = new Intent(this, PhotoSelectActivityMultiple.class);
            startActivityForResult(intent, 95);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            PopupMenu popup = new PopupMenu(this, v);
            popup.inflate(R.menu.main_pop_menu);
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit_part:
                // Edit reopens the part editor with the part's current URLs and layout ID. Its
                // result also uses request code 95 and replaces the same part.
                Intent intent = new Intent(getApplicationContext(), CollageGrid.class);
                intent.putStringArrayListExtra("imageurls", selectedPart.getURLS());

                intent.putExtra("layoutID", selectedPart.getLayoutID());
                startActivityForResult(intent, 95);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.delete_part:
                // Only after confirmation is the image cleared and the tag set back to "zero". The
                // part then counts as empty for taps, drags and checkout.
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.confirmdelete)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectedPart = (CustomImageView) findViewById(selectedPartId);
                                selectedPart.setImageBitmap(null);
                                selectedPart.setTag("zero");

                                collageEdited = true;
                            }

                        })
                        .setNegativeButton(R.string.cancel, null).show();
                break;
            case R.id.rotateplus:

                collageEdited = true;

                selectedPart = (CustomImageView) findViewById(selectedPartId);
                Drawable drawable = selectedPart.getDrawable();

                Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                // The cast holds for images set with setImageBitmap, which wraps them in a
                // BitmapDrawable. Direction 1 mirrors the part top to bottom.
                selectedPart.setImageBitmap(flipBitmap(b, 1));
                break;
            case R.id.flip_horizontal:
                selectedPart = (CustomImageView) findViewById(selectedPartId);
                Drawable drawable2 = selectedPart.getDrawable();

                Bitmap b2 = ((BitmapDrawable) drawable2).getBitmap();
                // Direction 2 mirrors the part left to right. Only the shown bitmap changes; the
                // path and URLs stay as they were.
                selectedPart.setImageBitmap(flipBitmap(b2, 2));

                collageEdited = true;
                break;
        }


        return true;
    }

    public void submitOrder(ly.kite.f.g order) {


        // Request code 20 is matched in onActivityResult, which closes the order dialog and
        // restores the collage.
        ly.kite.a_2.a(this).a(this, order, 20);
    }
}
