/*
 * Shows a collage of up to nine images in a layout passed in by the activity. It lets the user
 * replace, flip, rotate, crop, reorder, delete and space those images and recolor the background.
 * Each slot ImageView carries its own state: its bitmap, a tag of "zero" when empty or 1 when
 * filled, and a content description holding the source URI. onCreateView loads every URI with
 * Glide and reveals the collage after the last callback. The tooSmall flag blocks finishing, and
 * otherwise SaveCollageTask captures the resized layout, writes a JPEG and returns its path and
 * the slot URIs through setResult.
 */
package com.galnotra.mate.collage;

import android.app.Activity;
import android.app.Dialog;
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
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.larswerkman.lobsterpicker.LobsterPicker;
import com.larswerkman.lobsterpicker.OnColorListener;
import com.larswerkman.lobsterpicker.sliders.LobsterShadeSlider;
import com.galnotra.mate.R;
import com.galnotra.mate.activities.CollageGrid;
import com.galnotra.mate.activities.CropDialogFragment;
import com.galnotra.mate.selectsingle.PhotoSelectActivitySingle;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Handles slot taps and long presses, the popup menu, the drag listener and the options menu. All
 * of them share the selection fields below.
 */
@SuppressWarnings("deprecation")
public class CollageFragment extends Fragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, View.OnLongClickListener {
    View layoutRoot;
    /**
     * Id of the slot that the next picked image, crop refresh or transform applies to. onClick and
     * each popup menu action set it before use.
     */
    int selectedId;
    ImageView imageSlot1;
    ImageView imageSlot2;
    ImageView imageSlot3;
    ImageView imageSlot4;
    ImageView imageSlot5;
    ImageView imageSlot6;
    ImageView imageSlot7;
    ImageView imageSlot8;
    ImageView imageSlot9;
    /**
     * Starts as nine null entries and is filled from the layout in onCreateView. Loops only touch
     * the first imageUrls.size() slots, so imageurls can hold at most nine URIs.
     */
    private ImageView[] slots = {imageSlot1, imageSlot2, imageSlot3, imageSlot4, imageSlot5, imageSlot6, imageSlot7,
            imageSlot8, imageSlot9};
    /**
     * True while some slot shows a decoded bitmap whose width plus height is under 1200. While it
     * is true the finish action refuses to save.
     */
    boolean tooSmall = false;
    /**
     * Incremented by every load callback, successful or failed. Because it starts at 1, the
     * callback that reads a value equal to the URI count is the last one.
     */
    int loadedCount = 1;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    int currentColor;
    int borderWidth;
    int layoutId;
    int layoutType;
    MenuItem collageSettingsItem;
    ProgressDialog progressDialog;
    ArrayList<String> imageUrls = new ArrayList<String>();
    ImageView selectedImage;
    View clickedView;
    LinearLayout collageLayout;
    long startTime;
    boolean edited = false;
    int pointWidth = 842;
    int pointHeight = 1191;
    /**
     * Pixel size given to the collage layout just before it is captured for saving.
     */
    int pixelWidth = 1263;
    int pixelHeight = 1786;

    /**
     * Returns a new bitmap and leaves the source as it is. For a quarter turn width and height
     * swap, so a 600 by 400 image becomes 400 by 600. The final true filters the pixels while
     * transforming.
     */
    public static Bitmap rotateBitmap(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Silently does nothing when the view's layout params carry no margins. Margins are in pixels.
     */
    private void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Falls back to white when no color has been stored in the collagesettings preferences.
     */
    private void loadCurrentColor() {
        currentColor = prefs.getInt("currentColor", Color.WHITE);
    }

    /**
     * True while any slot shows an image whose width plus height is under 1200. Empty slots hold
     * no bitmap and count as fine.
     */
    private boolean anySlotTooSmall() {
        for (int i = 0; i < imageUrls.size(); i++) {
            Drawable drawable = slots[i].getDrawable();
            Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
            if (bitmap != null && bitmap.getWidth() + bitmap.getHeight() < 1200) {
                return true;
            }
        }
        return false;
    }

    /**
     * Direction 1 mirrors top to bottom and direction 2 mirrors left to right. Any other value
     * returns null without creating a bitmap.
     */
    public Bitmap flipBitmap(Bitmap source, int direction) {
        Matrix matrix = new Matrix();
        if (direction == 1) {
            matrix.preScale(1.0f, -1.0f);
        } else if (direction == 2) {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            return null;
        }
        return Bitmap
                .createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Called from SaveCollageTask.onPreExecute on the main thread once the layout has been
     * resized. A view with zero width or height makes Bitmap.createBitmap throw.
     */
    Bitmap captureView(View view) {
        // Get the dimensions of the view so we can re-layout the view at its current
        // size and create a bitmap of the same size
        int width = view.getWidth();
        int height = view.getHeight();

        // Cause the view to re-layout
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec
                (height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // Create a bitmap backed Canvas to draw the view into
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        view.draw(c);
        return b;
    }

    /**
     * Drag shadow drawn as a plain light gray rectangle the size of the dragged slot, not as its
     * image.
     */
    private class ImageDragShadow extends View.DragShadowBuilder {
        ColorDrawable grayDrawable;

        public ImageDragShadow(View view) {
            super(view);
            grayDrawable = new ColorDrawable(Color.LTGRAY);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            grayDrawable.draw(canvas);
        }

        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            View view = getView();
            int width, height;
            height = view.getHeight();
            width = view.getWidth();
            grayDrawable.setBounds(0, 0, width, height);
            size.set(width, height);
            // Places the finger at the center of the shadow, for example at 150,100 for a 300 by
            // 200 slot.
            touch.set(width / 2, height / 2);
        }
    }

    /**
     * Redraws the selected slot from CollageGrid's bitmap cache, keyed by the slot's source URI.
     * onActivityResult calls it when request 1 comes back with result code 50.
     */
    public void refreshSelected() {
        selectedImage = (ImageView) layoutRoot.findViewById(selectedId);
        Bitmap bitmap = ((CollageGrid) getActivity()).getCachedBitmap(String.valueOf(selectedImage.getContentDescription()));
        selectedImage.setImageBitmap(bitmap);
        selectedImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Loads a picked URI into the slot whose id is in selectedId, and sets the red tint and
     * tooSmall the same way onCreateView does. The progress dialog, made non-cancelable in
     * onCreateView, stays up until one of the callbacks below dismisses it.
     */
    public void loadImage(String uri) {
        progressDialog.show();
        selectedImage = (ImageView) layoutRoot.findViewById(selectedId);
        // Kept so a failed load can restore the URI the slot really shows.
        final CharSequence shownUri = selectedImage.getContentDescription();
        // Set before loading, so crop and save see the new URI as soon as the image arrives.
        selectedImage.setContentDescription(uri);
        Glide.with(getActivity())
                .load(uri)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(600, 600) {

                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        progressDialog.dismiss();
                        selectedImage.setImageBitmap(bitmap);
                        selectedImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        selectedImage.setTag(1);

                        // The check uses the decoded bitmap. For example, 500 by 600 sums to 1100
                        // and is flagged, while 800 by 600 sums to 1400 and passes.
                        if (bitmap.getWidth() + bitmap.getHeight() < 1200) {
                            tooSmall = true;
                            selectedImage.setColorFilter(Color.RED, PorterDuff.Mode.LIGHTEN);
                            Toast.makeText(getActivity(), getResources().getString(R.string.toosmall), Toast
                                    .LENGTH_SHORT).show();
                        } else {
                            // Another slot may still hold a too-small image.
                            tooSmall = anySlotTooSmall();
                            selectedImage.setColorFilter(0, PorterDuff.Mode.LIGHTEN);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // The slot keeps the image it showed, and that image's source URI.
                        progressDialog.dismiss();
                        selectedImage.setContentDescription(shownUri);
                    }
                });
    }

    /**
     * Needs collageSettingsItem, which is assigned only once the settings item has been chosen in
     * onOptionsItemSelected.
     */
    public void setSettingsChecked(boolean checked) {
        if (checked) {
            collageSettingsItem.setChecked(true);
        } else {
            collageSettingsItem.setChecked(false);
        }
    }

    /**
     * Applies a popup action to clickedView, the slot remembered by onClick when the popup opened.
     * The action always returns true, which marks the click as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Bitmap bitmap;
        switch (item.getItemId()) {
            case R.id.change_image:
                // The picked URI comes back through onActivityResult under request code 1 and is
                // loaded by loadImage into this slot.
                selectedId = clickedView.getId();
                Intent photoSelect = new Intent(getActivity(), PhotoSelectActivitySingle.class);
                startActivityForResult(photoSelect, 1);
                break;
            case R.id.flip_horizontal:
                selectedId = clickedView.getId();
                selectedImage = (ImageView) layoutRoot.findViewById(selectedId);
                // Flips and rotations replace only the shown bitmap. The content description still
                // names the source URI, so crop and the saved URI list work from the untransformed
                // source.
                bitmap = ((BitmapDrawable) selectedImage.getDrawable()).getBitmap();
                selectedImage.setImageBitmap(flipBitmap(bitmap, 2));
                break;
            case R.id.flip_vertical:
                selectedId = clickedView.getId();
                selectedImage = (ImageView) layoutRoot.findViewById(selectedId);
                bitmap = ((BitmapDrawable) selectedImage.getDrawable()).getBitmap();
                selectedImage.setImageBitmap(flipBitmap(bitmap, 1));
                break;
            case R.id.rotateplus:
                selectedId = clickedView.getId();
                selectedImage = (ImageView) layoutRoot.findViewById(selectedId);
                bitmap = ((BitmapDrawable) selectedImage.getDrawable()).getBitmap();
                // Matrix rotation with a negative angle turns counterclockwise on screen, and the
                // rotateminus case turns the other way.
                selectedImage.setImageBitmap(rotateBitmap(bitmap, -90));
                break;
            case R.id.rotateminus:
                selectedId = clickedView.getId();
                selectedImage = (ImageView) layoutRoot.findViewById(selectedId);
                bitmap = ((BitmapDrawable) selectedImage.getDrawable()).getBitmap();
                selectedImage.setImageBitmap(rotateBitmap(bitmap, 90));
                break;
            case R.id.crop:
                selectedId = clickedView.getId();
                selectedImage = (ImageView) layoutRoot.findViewById(selectedId);
                Bundle bundle = new Bundle();
                // The dialog gets the slot's source URI as "url". This fragment is its target
                // under request code 1, the code onActivityResult checks.
                bundle.putString("url", String.valueOf(selectedImage.getContentDescription()));
                CropDialogFragment fragment = new CropDialogFragment();
                fragment.setTargetFragment(this, 1);
                fragment.setArguments(bundle);
                fragment.show(getFragmentManager(), "");

                break;
            case R.id.delete:
                // The slot is only cleared when the user confirms. Cancel leaves everything as it
                // was.
                new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.confirmdelete)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // clickedView is read when the user confirms, not when the menu
                                // item was chosen.
                                selectedId = clickedView.getId();
                                selectedImage = (ImageView) layoutRoot.findViewById(selectedId);
                                selectedImage.setImageBitmap(null);
                                // The "zero" tag makes onClick open the picker, stops onLongClick
                                // from dragging, and keeps the slot out of the saved URI list.
                                // Recomputing tooSmall afterwards lets finishing proceed once the
                                // only small image is gone.
                                selectedImage.setTag("zero");
                                tooSmall = anySlotTooSmall();
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
                break;

        }
        return true;
    }

    /**
     * Opens a full-width picker seeded with the stored background color.
     */
    public void showColorPicker() {
        loadCurrentColor();
        Dialog dialog = new Dialog(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.color_picker_dialog, (ViewGroup) layoutRoot.findViewById(R.id.rootlayout));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A window feature has to be requested before content is set, otherwise the platform
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
        dialog.getWindow().setAttributes(lp);

        LobsterPicker lobsterPicker = (LobsterPicker) layout.findViewById(R.id.lobsterpicker);
        LobsterShadeSlider shadeSlider = (LobsterShadeSlider) layout.findViewById(R.id.shadeslider);

        lobsterPicker.setColor(currentColor);
        lobsterPicker.addDecorator(shadeSlider);
        lobsterPicker.addOnColorListener(new OnColorListener() {

            @Override
            public void onColorChanged(int color) {
                // Every change is stored and applied to the background at once. Selecting a color
                // adds nothing more, and closing the dialog keeps the last color.
                prefsEditor.putInt("currentColor", color);
                prefsEditor.apply();
                collageLayout.setBackgroundColor(color);
            }

            @Override
            public void onColorSelected(int color) {
            }
        });
    }

    /**
     * Opens a seek bar whose progress becomes the border margin in pixels.
     */
    public void showBorderDialog() {
        Dialog dialog = new Dialog(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.seekbar_dialog, (ViewGroup) layoutRoot.findViewById(R.id.rootlayout));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
        dialog.getWindow().setAttributes(lp);

        SeekBar borderSeekBar = (SeekBar) layout.findViewById(R.id.mSeekBar);
        borderSeekBar.setProgress(borderWidth);
        borderSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {

                // Stores each change and applies it live. With a margin on both neighbors, two
                // adjacent slots end up twice the progress apart, for example 12 pixels for a
                // progress of 6.
                prefsEditor.putInt("borders", progress);
                prefsEditor.apply();
                for (int i = 0; i < imageUrls.size(); i++) {
                    setMargins(slots[i], progress, progress, progress, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == 50) {
                refreshSelected();
            }
            if (resultCode == Activity.RESULT_OK) {
                // A cancelled or empty picker result changes nothing.
                if (data == null) return;
                String imageUri = data.getStringExtra("imageurl");
                loadImage(imageUri);

            }
        }
    }

    @Override
    public void onClick(View v) {
        selectedImage = (ImageView) layoutRoot.findViewById(v.getId());
        // Assumes every slot has a tag, either "zero" or set to 1 by a successful load.
        if (selectedImage.getTag().equals("zero")) {
            selectedId = v.getId();
            Intent photoSelect = new Intent(getActivity(), PhotoSelectActivitySingle.class);
            startActivityForResult(photoSelect, 1);
        } else {
            clickedView = v;
            PopupMenu popup = new PopupMenu(getActivity(), v);
            popup.inflate(R.menu.pop_menu);
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.collage_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Requires arguments "layoutType", "imageurls" and "layoutID". The layout resource must
     * contain a LinearLayout with id layout and ImageViews imageView1 to imageView9. The collage
     * stays invisible until every image has loaded or failed to load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutType = getArguments().getInt("layoutType");
        imageUrls = getArguments().getStringArrayList("imageurls");
        layoutId = getArguments().getInt("layoutID");
        setHasOptionsMenu(true);
        startTime = System.currentTimeMillis();
        layoutRoot = inflater.inflate(layoutId, container, false);

        collageLayout = (LinearLayout) layoutRoot.findViewById(R.id.layout);
        // Border width and background color come from the same preferences that the two dialogs
        // write to, so they carry over between collages.
        prefs = getActivity().getSharedPreferences("collagesettings", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        borderWidth = prefs.getInt("borders", 6);
        loadCurrentColor();
        final Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        // The collage stays hidden and the dialog stays up until reveal runs. If imageurls is
        // empty, no callback fires and reveal never runs.
        collageLayout.setVisibility(View.INVISIBLE);
        collageLayout.setBackgroundColor(currentColor);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        slots[0] = (ImageView) layoutRoot.findViewById(R.id.imageView1);
        slots[1] = (ImageView) layoutRoot.findViewById(R.id.imageView2);
        slots[2] = (ImageView) layoutRoot.findViewById(R.id.imageView3);
        slots[3] = (ImageView) layoutRoot.findViewById(R.id.imageView4);
        slots[4] = (ImageView) layoutRoot.findViewById(R.id.imageView5);
        slots[5] = (ImageView) layoutRoot.findViewById(R.id.imageView6);
        slots[6] = (ImageView) layoutRoot.findViewById(R.id.imageView7);
        slots[7] = (ImageView) layoutRoot.findViewById(R.id.imageView8);
        slots[8] = (ImageView) layoutRoot.findViewById(R.id.imageView9);

        // Shows the collage once the last image has loaded or failed to load.
        final Runnable reveal = new Runnable() {
            @Override
            public void run() {
                collageLayout.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
                collageLayout.startAnimation(fadeIn);
                if (tooSmall) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.toosmall), Toast.LENGTH_LONG)
                            .show();
                }
            }
        };

        // Sets up only as many slots as there are URIs. Slots beyond that get no listeners, no
        // margins and no image.
        for (int i = 0; i < imageUrls.size(); i++) {
            slots[i].setContentDescription(imageUrls.get(i));
            System.out.println(imageUrls.get(i));
            slots[i].setOnClickListener(this);
            slots[i].setOnLongClickListener(this);
            slots[i].setOnDragListener(dragListener);
            setMargins(slots[i], borderWidth, borderWidth, borderWidth, borderWidth);
            // Copied into a final local so each callback writes to its own slot.
            final int slot = i;
            Glide.with(getActivity())
                    .load(imageUrls.get(i))
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(600, 600) {

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            slots[slot].setScaleType(ImageView.ScaleType.CENTER_CROP);
                            slots[slot].setImageBitmap(resource);
                            slots[slot].setTag(1);
                            // counter starts at 1, so the value before incrementing is the number of loaded images
                            int loaded = loadedCount++;
                            int height = resource.getHeight();
                            int width = resource.getWidth();
                            System.out.println(width + " " + height);
                            // For example, a 600 by 500 decode sums to 1100 and is tinted red,
                            // while 600 by 900 sums to 1500 and is left alone.
                            if ((height + width) < 1200) {
                                slots[slot].setColorFilter(Color.RED, PorterDuff.Mode.LIGHTEN);
                                tooSmall = true;
                            }
                            // With three URIs the callbacks read 1, 2 and 3, so the third one
                            // schedules reveal no matter which order they finish in.
                            if (loaded == imageUrls.size()) {
                                new Handler().postDelayed(reveal, 250);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // An image that can't be loaded leaves its slot empty but still
                            // counts, so the last callback reveals the collage either way.
                            if (loadedCount++ == imageUrls.size()) {
                                new Handler().postDelayed(reveal, 250);
                            }
                        }
                    });
        }

        return layoutRoot;
    }

    /**
     * Attached to each used slot. Returning true for every event, including drag start, keeps the
     * slot receiving the later drag events and the drop.
     */
    View.OnDragListener dragListener = new View.OnDragListener() {

        @SuppressWarnings("deprecation")
        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {

                case DragEvent.ACTION_DROP:

                    // swap images, tags and source urls between the drop target and the dragged view
                    ImageView dropTarget = (ImageView) v;
                    // The local state is the dragged slot itself, which onLongClick passed to
                    // startDrag.
                    ImageView dropped = (ImageView) event.getLocalState();
                    Drawable targetDrawable = dropTarget.getDrawable();
                    // An empty drop target has no drawable, so its size counts as 0 by 0.
                    Bitmap targetBitmap = targetDrawable != null ? ((BitmapDrawable) targetDrawable).getBitmap() : null;
                    Bitmap droppedBitmap = ((BitmapDrawable) dropped.getDrawable()).getBitmap();
                    int droppedWidth = droppedBitmap.getWidth();
                    int droppedHeight = droppedBitmap.getHeight();
                    int targetWidth = 0;
                    int targetHeight = 0;
                    if (targetBitmap != null) {
                        targetWidth = targetBitmap.getWidth();
                        targetHeight = targetBitmap.getHeight();
                    }

                    Drawable droppedDrawable = dropped.getDrawable();

                    dropped.setImageDrawable(targetDrawable);
                    // The dragged slot is never empty, because onLongClick only drags filled
                    // slots. Tags change only when the target was empty, and then the empty state
                    // moves to the dragged slot.
                    if (dropTarget.getTag().equals("zero")) {
                        dropped.setTag("zero");
                        dropTarget.setTag(1);
                    }

                    dropTarget.setImageDrawable(droppedDrawable);

                    // Swapping the URIs with the images keeps each content description naming the
                    // image shown, which the saved URI list relies on.
                    String temp = String.valueOf(dropped.getContentDescription());
                    dropped.setContentDescription(String.valueOf(dropTarget.getContentDescription()));
                    dropTarget.setContentDescription(temp);

                    // The red tint follows each image to its new slot. An empty target counts as 0
                    // by 0, so the emptied slot gets a red filter with nothing to tint. tooSmall
                    // needs no update because the set of images is unchanged.
                    if ((droppedWidth + droppedHeight) < 1200) {
                        dropTarget.setColorFilter(Color.RED, PorterDuff.Mode.LIGHTEN);
                    } else {
                        dropTarget.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.LIGHTEN);
                    }
                    if ((targetWidth + targetHeight) < 1200) {
                        dropped.setColorFilter(Color.RED, PorterDuff.Mode.LIGHTEN);
                    } else {
                        dropped.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.LIGHTEN);
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.i("Drag Event", "Entered");
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.i("Drag Event", "Exited");
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    @Override
    public boolean onLongClick(View v) {
        if (!v.getTag().equals("zero")) {
            ClipData data = ClipData.newPlainText("", "");
            ImageDragShadow dragShadow = new ImageDragShadow(v);
            v.startDrag(data, dragShadow, v, 0);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.collage_settings:
                // Kept so setSettingsChecked can change the check state later from outside the
                // menu.
                collageSettingsItem = item;
                if (item.isChecked()) {
                    ((CollageGrid) getActivity()).hideOptions();
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                    ((CollageGrid) getActivity()).showOptions();
                }
                break;
            case R.id.finish:
                // Saving is refused while any slot holds a small image. Deleting or replacing it
                // recomputes the flag.
                if (tooSmall) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.toosmall), Toast.LENGTH_LONG).show();
                } else {

                    collageLayout.setVisibility(View.INVISIBLE);
                    // The collage is hidden and resized to the output pixel size before capture.
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(pixelWidth, pixelHeight);
                    collageLayout.setLayoutParams(param);
                    // captureView reads getWidth and getHeight, which only show the new size after
                    // a layout pass, so the task starts after a short delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new SaveCollageTask(getActivity()).execute();
                        }
                    }, 200);
                }
                break;

        }

        return true;
    }

    /**
     * onPreExecute captures the collage on the main thread, doInBackground writes the file, and
     * onPostExecute returns the result or restores the screen.
     */
    public class SaveCollageTask extends AsyncTask<String, String, String> {
        File outputFile;
        private ProgressDialog saveDialog;
        private Context context;
        Bitmap collageBitmap = null;
        ArrayList<String> partUrls = new ArrayList<String>();

        public SaveCollageTask(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            saveDialog = new ProgressDialog(context);
            saveDialog.setMessage("Please wait...");
            saveDialog.setIndeterminate(false);
            saveDialog.setCancelable(false);
            saveDialog.show();
            // Drawing views into a bitmap is done here on the main thread rather than in
            // doInBackground.
            collageBitmap = captureView(collageLayout);
        }

        /**
         * Returns the absolute path of the written JPEG, or null if anything failed along the way.
         */
        protected String saveBitmap(String... params) {
            FileOutputStream fos = null;
            try {
                // startTime is a plain number with no slash, so lastIndexOf returns -1 and
                // substring(0) keeps the whole string. For example, 12345 becomes a file named
                // 12345, with no extension.
                String filePath = String.valueOf(startTime);
                String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
                File sdCard = Environment.getExternalStorageDirectory();
                File directory = new File(sdCard.getAbsolutePath() + "/cpsdata/data/temp/");
                directory.mkdirs();
                // An empty .nomedia file tells media scanners to skip this folder, so temporary
                // collages stay out of galleries.
                File nomedia = new File(directory, ".nomedia");
                nomedia.createNewFile();
                File temp = new File(directory, fileName);
                fos = new FileOutputStream(temp);
                collageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();

                outputFile = temp;
            } catch (Exception e) {
                // Any failure leaves outputFile null, which finishWithResult treats as a failed
                // save.
                e.printStackTrace();
            } finally {
                // Closes the stream a second time on success, and closes it on failure. Errors
                // here, including a stream that was never opened, are ignored.
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
            // Glide only allows clearing its disk cache off the main thread, and this runs in
            // doInBackground.
            Glide.get(getActivity()).clearDiskCache();
            // null when the collage could not be written
            return outputFile == null ? null : outputFile.getAbsolutePath();

        }

        /**
         * Runs on the main thread from onPostExecute. On success it collects the URIs of all
         * non-empty used slots in slot order and finishes the activity.
         */
        protected void finishWithResult(String result) {
            if (result == null) {
                // Nothing was written: the collage comes back at its on-screen size to try again.
                saveDialog.dismiss();
                Toast.makeText(getActivity(), getResources().getString(R.string.errorcreatingpart), Toast.LENGTH_SHORT).show();
                collageLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                collageLayout.setVisibility(View.VISIBLE);
                return;
            }
            for (int i = 0; i < imageUrls.size(); i++) {
                // Slot content descriptions move with the images on drag and drop, so this list
                // follows the final on-screen order and not the original imageurls order. Empty
                // slots are left out.
                if (!slots[i].getTag().equals("zero")) {
                    partUrls.add(String.valueOf(slots[i].getContentDescription()));
                }
            }
            // The list of URIs is stored under the file path itself, so the receiver reads
            // "partURI" first and then uses that string as the key.
            Intent i = new Intent();
            i.putExtra("partURI", result);
            i.putExtra(result, partUrls);
            i.putExtra("layoutID", layoutId);
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();
            if (saveDialog != null && saveDialog.isShowing()) {
                saveDialog.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return saveBitmap(params);
        }

        @Override
        protected void onPostExecute(String result) {
            finishWithResult(result);
        }
    }
}
