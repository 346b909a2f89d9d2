/*
 * Binds Files into RecyclerView rows built from the sender-list layout with its image and right
 * button removed. In submission mode a row names the attachment and shows "Uploading..." until a
 * file path exists. Otherwise it shows the name and description. Every row gets a click handler,
 * but only a file with a path opens, through an ACTION_VIEW intent started from the given
 * activity.
 */
package com.quavilor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavilor.R;
import com.quavilor.model.Files;

import java.io.File;
import java.util.List;

/**
 * Rows of documents: a folder's files (name and description) or a learning activity's submitted files
 * (the attached file's name; "Uploading..." until it has been uploaded). Tapping an uploaded file opens it.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {
    private final Activity activity;
    private final Context context;
    private final List<Files> filesList;
    /**
     * Fixed at construction; the three-argument constructor passes false.
     */
    private final boolean isSubmission;

    public FileListAdapter(Activity activity, Context context, List<Files> filesList) {
        this(activity, context, filesList, false);
    }

    public FileListAdapter(Activity activity, Context context, List<Files> filesList, boolean isSubmission) {
        this.activity = activity;
        this.context = context;
        this.filesList = filesList;
        this.isSubmission = isSubmission;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_senderlist, parent, false);
        view.findViewById(R.id.list_image).setVisibility(View.GONE);
        view.findViewById(R.id.rightButton).setVisibility(View.GONE);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Files files = filesList.get(position);
        String name = files.getName();
        // Submission rows always use the attachment name. Folder rows use their own name and fall
        // back to the attachment name when it is null.
        if (isSubmission || name == null) {
            name = files.getAttachmentName();
        }
        // Last fallback is the local file's final path part: "/storage/docs/report.pdf" shows
        // "report.pdf". With none of these the title is empty.
        if (name == null && files.getLocalFilePath() != null) {
            name = new File(files.getLocalFilePath()).getName();
        }
        holder.title.setText(name);
        holder.title.setTextColor(context.getResources().getColor(R.color.black));
        // Outside submission mode a missing path still shows the description.
        if (files.getFilePath() == null && isSubmission) {
            holder.subtitle.setText("Uploading...");
        } else {
            holder.subtitle.setText(files.getDescription());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows without a path ignore taps, which for submissions covers the time the
                // upload is pending.
                if (files.getFilePath() != null) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(files.getFilePath())));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return filesList == null ? 0 : filesList.size();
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
