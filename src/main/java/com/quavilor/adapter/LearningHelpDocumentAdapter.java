/*
 * Binds HelpObject entries to a reused two-line sender-list layout, picking each row's text from
 * whichever field of the entry is set. Rows that end up with a link, a video URL or a resource
 * file, open it through an ACTION_VIEW intent in whatever app handles it; other rows get no click
 * listener.
 */
package com.quavilor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavilor.R;
import com.quavilor.activity.childDevelopment.JuniorLearningHelpDocumentActivity.HelpObject;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.List;

/**
 * Sections of a learning activity's help document: a title and its text (HTML), the video link,
 * a resource file by name or the number of pictures. Tapping the video or a resource opens it.
 */
public class LearningHelpDocumentAdapter extends RecyclerView.Adapter<LearningHelpDocumentAdapter.ViewHolder> {
    private final Context context;
    private final Activity activity;
    private final List<HelpObject> helpObjectList;

    public LearningHelpDocumentAdapter(Context context, Activity activity, List<HelpObject> helpObjectList) {
        this.context = context;
        this.activity = activity;
        this.helpObjectList = helpObjectList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_senderlist, parent, false);
        // The picture and right-hand button are hidden once, when the holder is created, so
        // recycled holders never show them.
        view.findViewById(R.id.list_image).setVisibility(View.GONE);
        view.findViewById(R.id.rightButton).setVisibility(View.GONE);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HelpObject helpObject = helpObjectList.get(position);
        String link = null;
        holder.title.setTextColor(context.getResources().getColor(R.color.black));
        // Fields are checked in a fixed order: pictures, then video link, then resource, then
        // plain content; an entry with several set shows only the first. For example, an entry
        // with both videoLink and resourceObject shows and opens the video.
        if (helpObject.albumList != null) {
            holder.title.setText("Pictures");
            holder.subtitle.setText(helpObject.albumList.size() + " picture(s)");
        } else if (helpObject.videoLink != null) {
            holder.title.setText(helpObject.title);
            holder.subtitle.setText(helpObject.videoLink);
            link = helpObject.videoLink;
        } else if (helpObject.resourceObject != null) {
            ParseObject resource = helpObject.resourceObject;
            ParseFile file = resource.getParseFile("file");
            holder.title.setText(helpObject.title);
            holder.subtitle.setText(resource.getString("name"));
            // An uploaded Parse file's URL wins; otherwise the resource's own url field is used,
            // and if that is null too the row gets no click.
            link = file != null ? file.getUrl() : resource.getString("url");
        } else {
            holder.title.setText(helpObject.title);
            // Null content gives an empty subtitle; otherwise the HTML is rendered as styled text.
            holder.subtitle.setText(helpObject.content == null ? "" : Html.fromHtml(helpObject.content));
        }
        final String finalLink = link;
        // The listener is cleared when there is no link, so a recycled row that once held a link
        // stops opening it.
        holder.itemView.setOnClickListener(finalLink == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(finalLink)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return helpObjectList == null ? 0 : helpObjectList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subtitle;

        ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            subtitle = (TextView) view.findViewById(R.id.subtitle);
        }
    }
}
