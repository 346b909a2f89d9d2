/*
 * Shows album images in a full-screen swipeable pager and lets the user share or save them. In
 * gallery mode the album list and start page come from the launching intent; otherwise the list is
 * loaded from the database by album id on a background task. Each page is a CustomImageReloadView
 * that loadImage fills: it prefers an existing local file and falls back to the remote path or
 * thumbnail. Remote images are written to external storage and the album record is updated,
 * automatically outside gallery mode or when the download control is tapped in gallery mode.
 * albumArrayList is shared by the pager, sharing, retries and saving, and is indexed by page
 * position.
 */
package com.quavilor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.quavilor.R;
import com.quavilor.customview.CustomImageReloadView;
import com.quavilor.model.Album;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.parse.ParseObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * Implements the reload view's refresh listener so that a page's retry control can call back into
 * onClickListen.
 */
public class MultiImageActivity extends JuniorBaseActivity implements CustomImageReloadView.OnRefreshClickListener {

    private ViewPager viewPager;
    private TextView gallery_text;
    private boolean isShare;
    /**
     * Albums in page order, so pager positions index it directly; save paths replace entries in
     * place so later shares and retries see the local file path.
     */
    private List<Album> albumArrayList;
    private String albumId;
    ImageButton shareButton;
    /**
     * True when the list came from the intent; then remote images are saved only on request,
     * otherwise right after they load.
     */
    private boolean isGallery = false;
    private ImageButton downloadButton;
    /**
     * Intent flag that hides the share button, clears the caption and hides every page's download
     * control.
     */
    private boolean resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image);

        gallery_text = (TextView) findViewById(R.id.gallery_text);

        shareButton = (ImageButton) findViewById(R.id.registraion_next);
        viewPager = (ViewPager) findViewById(R.id.multi_view_pager);
        downloadButton = (ImageButton) findViewById(R.id.downloadButton);

        // Share is hidden only when both getApplicationUserType and the share-disable preference
        // return 1.
        if(JuniorBaseActivity.getApplicationUserType() == 1 &&
                JuniorBaseActivity.juniorPreferences.getParentPermissionsDisableImageShare()==1) {
            shareButton.setVisibility(View.GONE);
        }

        final Intent intent = getIntent();
        this.isGallery = intent.getBooleanExtra("isGallery", false);
        this.resources = intent.getBooleanExtra("resources", false);

        if (this.isGallery) {
            // Gallery mode needs the "Album" bundle extra holding a serializable "AlbumList"; the
            // start page defaults to 0.
            final Bundle bundle = getIntent().getBundleExtra("Album");
            this.albumArrayList = (List<Album>) bundle.getSerializable("AlbumList");
            int position = getIntent().getIntExtra("position", 0);
            // ViewPager treats limits below 1 as its default of 1, so one neighbouring page on
            // each side is still built.
            this.viewPager.setOffscreenPageLimit(0);
            ImagePagerAdapter mAdapter = new ImagePagerAdapter(this.albumArrayList);
            viewPager.setAdapter(mAdapter);
            // Called after setAdapter so the position is checked against the new adapter's count.
            viewPager.setCurrentItem(position);
        } else {
            this.albumId = intent.getStringExtra("albumId");
            this.viewPager.setOffscreenPageLimit(0);
            // The pager stays empty until LoadAlbum finishes and installs its adapter.
            new LoadAlbum().execute();
        }

        if(resources) {
            shareButton.setVisibility(View.GONE);
            gallery_text.setText("");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void backToHomeScreen(View v) {
        super.onBackPressed();
    }

    /**
     * Shares the current page's image, preferring the saved local path over the thumbnail; any
     * path containing "http" at its start is refused with the failure toast, so only images
     * already on the device are sent.
     */
    public void shareImage(View view) {
        if (viewPager != null && albumArrayList != null) {
            Album album = albumArrayList.get(viewPager.getCurrentItem());
            if (album != null) {
                String imageUrl = null;
                if (album.getAlbumLocalImagePath() != null) imageUrl = album.getAlbumLocalImagePath();
                else imageUrl = album.getThumbnailPath();

                if (imageUrl != null && !imageUrl.startsWith("http")) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
                    if (Build.VERSION.SDK_INT >= 24) {
                        try {
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    startActivity(Intent.createChooser(share, "Select Options"));
                }
                else{
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.image_share_failure), Toast.LENGTH_SHORT).show();
                }
            }
            else{
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.image_share_failure), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.image_share_failure), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the album list by id off the main thread; any exception yields false.
     */
    private class LoadAlbum extends AsyncTask<Void, ParseObject, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Written on the worker thread and first read in onPostExecute on the main thread.
                MultiImageActivity.this.albumArrayList = DBUtil.getAlbumForGivenId(MultiImageActivity.this.albumId);
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            // On failure no adapter is set and no message is shown, so the pager stays blank.
            if (result) {
                ImagePagerAdapter mAdapter = new ImagePagerAdapter(MultiImageActivity.this.albumArrayList);
                viewPager.setAdapter(mAdapter);
            }
        }
    }

    //GALLERY IMAGE PAGER ADAPTER
    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * The same list object the activity holds, so in-place replacements by the activity are
         * seen here.
         */
        private List<Album> albumList;

        ImagePagerAdapter(final List<Album> albumList) {
            this.albumList = albumList;
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero pages.
            if (albumList != null && albumList.size() > 0)
                return albumList.size();
            else
                return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view itself, as returned from instantiateItem.
            return view == ((CustomImageReloadView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The view keeps its position so a retry can find its album again.
            final CustomImageReloadView customImageReloadView = new CustomImageReloadView(MultiImageActivity.this);
            customImageReloadView.setPosition(position);
            customImageReloadView.setMyListen(MultiImageActivity.this);
            customImageReloadView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            // The tag starts as the position; loadImage replaces it with a SaveObject once a
            // remote image has loaded in gallery mode, which the click handler below expects.
            customImageReloadView.imageDownloadLayout.setTag(position);
            loadImage(customImageReloadView, this.albumList.get(position), position, customImageReloadView.getCircularProgressBar());
            ((ViewPager) container).addView(customImageReloadView, 0);
            if(resources) {
                customImageReloadView.imageDownloadLayout.setVisibility(View.GONE);
            }
            customImageReloadView.imageDownloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SaveObject saveObject = (SaveObject)customImageReloadView.imageDownloadLayout.getTag();
                    // Saves only in gallery mode and only when no local file exists yet. The album
                    // is re-read from the database by id before saving so the stored record, not
                    // the in-memory copy, gets the new local path.
                    if (!isPhotoExists(saveObject.album) && MultiImageActivity.this.isGallery) {
                        try {
                            // Hidden first so the control cannot be tapped again while the save
                            // runs.
                            customImageReloadView.imageDownloadLayout.setVisibility(View.GONE);
                            Album a = DBUtil.getAllAlbumsGivenId(saveObject.album.getId());
                            saveLocalFile(saveObject.drawable, a);
                            if (a != null) {
                                if (MultiImageActivity.this.albumArrayList != null)
                                    MultiImageActivity.this.albumArrayList.set(saveObject.position, a);
                                DBUtil.updateAlbum(a);
                            }
                            // Only SQLException is caught, so the toast shows unless the database
                            // update throws.
                            Toast.makeText(MultiImageActivity.this.getApplicationContext(), "Photo saved to phone", Toast.LENGTH_SHORT).show();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            return customImageReloadView;
        }

        /**
         * Removes the page and clears its Glide request on the image holder so the pending load
         * and its drawable are released.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((CustomImageReloadView) object);
            String url = albumArrayList.get(position).getImagePath();
            ((CustomImageReloadView) object).requestManager.clear(
                    ((CustomImageReloadView) object).getImageHolder()
            );
        }
    }

    /**
     * Chooses a source and loads it into the page. Order: remote imagePath, replaced by the local
     * path if that file exists, then the thumbnail if still null. For example, an album whose
     * local file is present loads from disk even when it has a remote URL.
     */
    private void loadImage(final CustomImageReloadView view, final Album album, final int position, final CircularProgressBar progressBar) {
        if (album != null) {
            String imageUrl = album.getImagePath();

            if (isPhotoExists(album)) {
                imageUrl = album.getAlbumLocalImagePath();
            }
            if (imageUrl == null) {
                imageUrl = album.getThumbnailPath();
            }
            final String finalImagePath = imageUrl;
            // Starts every load in the loading state: spinner on, retry button and image hidden.
            if(view!=null&&view.getProgress()!=null){
                view.getProgress().setVisibility(View.VISIBLE);
            }
            if(view!=null&&view.getClickBtn()!=null){
                view.getClickBtn().setVisibility(View.GONE);
            }
            if(view!=null&&view.getImageHolder()!=null){
                view.getImageHolder().setVisibility(View.GONE);
            }
            // Null paths and paths of five characters or fewer start no request, so the spinner
            // stays shown.
            if (imageUrl != null && imageUrl.length() > 5) {
                view.requestManager = Glide.with(this);
                // A SimpleTarget receives the drawable directly so it can be both shown and
                // written to a file.
                view.requestManager.load(imageUrl).apply(new RequestOptions().priority(Priority.HIGH)).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                        if(view!=null&&view.getProgress()!=null){
                            view.getProgress().setVisibility(View.GONE);
                        }
                        if(view!=null&&view.getClickBtn()!=null){
                            view.getClickBtn().setVisibility(View.GONE);
                        }
                        if(view!=null&&view.getImageHolder()!=null) {
                            view.getImageHolder().setVisibility(View.VISIBLE);

                            // Any path containing "http" is shown from the fetched drawable; local
                            // paths are reloaded into the holder through GlideUtil instead.
                            if (finalImagePath.contains("http")) {
                                view.getImageHolder().setImageDrawable(resource);

                                // In gallery mode the download control is exposed and given
                                // everything the click handler needs to save this image.
                                if (isGallery) {
                                    view.imageDownloadLayout.setVisibility(View.VISIBLE);
                                    SaveObject saveObject = new SaveObject();
                                    saveObject.drawable = resource;
                                    saveObject.album = album;
                                    saveObject.position = position;
                                    view.imageDownloadLayout.setTag(saveObject);
                                }
                            } else {
                                GlideUtil.loadImageWithCaches(getApplicationContext(), finalImagePath, view.getImageHolder());
                            }
                        }
                        try {
                            // Outside gallery mode a remote image is saved right away, marked full
                            // size, stored back into the list at its position and written to the
                            // database; errors are only printed.
                            if (finalImagePath.contains("http") && !MultiImageActivity.this.isGallery) {
                                saveLocalFile(resource, album);
                                album.setIsFullSizeImage(true);
                                if (albumArrayList != null) {
                                    albumArrayList.set(position, album);
                                }
                                DBUtil.updateAlbum(album);
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        // Hides the activity-level download button whenever any page starts
                        // loading.
                        downloadButton.setVisibility(View.GONE);
                        if(view!=null&&view.getProgress()!=null){
                            view.getProgress().setVisibility(View.VISIBLE);
                        }
                        if(view!=null&&view.getClickBtn()!=null){
                            view.getClickBtn().setVisibility(View.GONE);
                        }
                        if(view!=null&&view.getImageHolder()!=null) {
                            view.getImageHolder().setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        if(view!=null&&view.getProgress()!=null) {
                            view.getProgress().setVisibility(View.GONE);
                        }
                        if(view!=null&&view.getClickBtn()!=null) {
                            view.getClickBtn().setVisibility(View.VISIBLE);
                        }
                        if(view!=null&&view.getImageHolder()!=null) {
                            view.getImageHolder().setVisibility(View.VISIBLE);
                        }
                    }

                });
            }


        }
    }

    /**
     * Called by a page's retry control; reloads that page's album using the position the view
     * stored when it was built.
     */
    @Override
    public void onClickListen(final View v) {
        CustomImageReloadView reloadView = (CustomImageReloadView) v;
        if(reloadView!=null&&reloadView.getProgress()!=null){
            reloadView.getProgress().setVisibility(View.VISIBLE);
        }
        loadImage(reloadView, this.albumArrayList.get(reloadView.getPosition()), reloadView.getPosition(),reloadView.getCircularProgressBar());
    }

    /**
     * Carries the loaded drawable, its album and the page position from loadImage to the download
     * click handler.
     */
    public class SaveObject {
        public Album album;
        public Drawable drawable;
        public int position;
    }

    /**
     * Writes the drawable as a quality-100 JPEG named from a fixed prefix plus the album id, or
     * the current time in milliseconds when album is null, in a fixed folder under external
     * storage. The same album id always maps to the same file name.
     */
    public void saveLocalFile(final Drawable drawable, final Album album) {
        final Bitmap bitmap = drawableToBitmap(drawable);
        String fileName = "";
        if (album != null)
            fileName = "Triangle" + album.getId() + ".jpg";
        else
            fileName = "Triangle" + new Date().getTime() + ".jpg";
        String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Triangle/Triangle Images/";
        File dir = new File(file_path);
        if (!dir.exists()) {
            // Creates the folder and any missing parents on first save.
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        final String path = file.getPath();
        FileOutputStream saveToMemory = null;
        try {
            saveToMemory = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, saveToMemory);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (saveToMemory != null) {
                    saveToMemory.close();
                    String fileUrl = "file://" + path;
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, new String[]{"image/*"}, null);
                    if (album != null) {
                        album.setAlbumLocalImagePath(fileUrl);
                        DBUtil.updateAlbum(album);
                    }
                }
            } catch (IOException | SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports whether the album's saved local file is on disk. A null local path throws inside the
     * try and yields false.
     */
    public boolean isPhotoExists(Album album) {
        String photoUrl = album.getAlbumLocalImagePath();
        try {
            File f = new File(photoUrl.startsWith("file://") ? photoUrl.substring("file://".length()) : photoUrl);
            boolean exists = f.exists();
            if (exists)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A BitmapDrawable's own bitmap is returned as is, not copied. Other drawables are drawn onto
     * a new ARGB_8888 bitmap of their intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        // Drawables without an intrinsic size, such as a ColorDrawable reporting -1, get a 1x1
        // bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Changes the drawable's bounds to cover the whole bitmap before drawing.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
