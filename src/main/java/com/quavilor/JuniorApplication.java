package com.quavilor;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.parse.Parse;
import com.quavilor.activity.JuniorHomepageActivity;
import com.quavilor.fragments.AlertFragment;
import com.quavilor.fragments.AssignmentFragment;
import com.quavilor.fragments.DiaryFragment;
import com.quavilor.fragments.MessageFragment;
import com.quavilor.fragments.NoticeFragment;
import com.quavilor.fragments.QueryFragment;
import com.quavilor.util.GlideUtil;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;

/**
 * The app's Application: connects Parse to the server named by the manifest's meta-data
 * (com.parse.SERVER_URL, com.parse.APPLICATION_ID, com.parse.CLIENT_KEY) and holds the homepage
 * and its feed fragments while they are on screen. Sets the photo picker's image loader.
 */
public class JuniorApplication extends Application {

    public JuniorHomepageActivity juniorHomepageActivity;
    public MessageFragment messageFragment;
    public AlertFragment alertFragment;
    public AssignmentFragment assignmentFragment;
    public DiaryFragment diaryFragment;
    public NoticeFragment noticeFragment;
    public QueryFragment queryFragment;

    @Override
    public void onCreate() {
        super.onCreate();
        Bundle settings;
        try {
            settings = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Parse.initialize(new Parse.Configuration.Builder(this)
                .server(settings.getString("com.parse.SERVER_URL"))
                .applicationId(settings.getString("com.parse.APPLICATION_ID"))
                .clientKey(settings.getString("com.parse.CLIENT_KEY"))
                .build());
        Album.initialize(AlbumConfig.newBuilder(this).setAlbumLoader(new GlideUtil.AlbumImageLoader()).build());
    }
}
