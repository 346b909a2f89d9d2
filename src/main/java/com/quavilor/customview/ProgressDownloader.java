/*
 * Compound view for a file download row. It shows a circular progress bar, a square bar framing a
 * file-type icon, the file name and a status image. setStatus(true) hides the circular bar and the
 * status image together, setStatus(false) shows both, and getStatus returns the last flag set.
 * setProgress forwards values to the circular bar. setAttachmentType picks the square bar's icon
 * by matching extension substrings in the given name.
 */
package com.quavilor.customview;

import android.app.Service;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.customview.squareprogress.SquareProgressBar;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public class ProgressDownloader extends RelativeLayout {
    private CircularProgressBar circularProgressBar;
    private SquareProgressBar progressbar;
    private TextView fileName;
    private ImageView filestatus;
    View view;

    /**
     * Stays false until setStatus is called; it does not reflect the views' visibility from the
     * layout.
     */
    private boolean status;

    public ProgressDownloader(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            view = inflater.inflate(R.layout.progress_downloader, this,
                    true);
        }
        circularProgressBar = (CircularProgressBar) view.findViewById(R.id.circular_progress_bar);
        progressbar = (SquareProgressBar) view.findViewById(R.id.progressbar);
        fileName = (TextView) view.findViewById(R.id.file_name);
        filestatus = (ImageView) view.findViewById(R.id.status);

        // Passes the framework colour resource id for dark holo green to the square bar.
        progressbar.setHoloColor(android.R.color.holo_green_dark);
    }

    /*
     * set the file name textview
     */
    public void setFileName(String label) {
        fileName.setText(label);
    }

    public void setStatus(boolean f) {
        status = f;
        if (status) {
            filestatus.setVisibility(GONE);
            circularProgressBar.setVisibility(GONE);
        } else {
            circularProgressBar.setVisibility(VISIBLE);
            filestatus.setVisibility(VISIBLE);
        }
    }

    public boolean getStatus() {
        return status;
    }

    public void setProgress(double p) {
        // The double is narrowed to float; any range checking is left to CircularProgressBar.
        circularProgressBar.setProgress((float) p);
    }

    public void setAttachmentType(String attachmentType) {
        // A null name throws inside the try and is only logged, so the current icon is kept.
        try {
            // Matching uses contains, is case-sensitive and follows branch order: "report.pdf.zip"
            // gets the pdf icon, "a.docx" already matches ".doc", and "A.PDF" falls through to the
            // generic file icon.
            if (attachmentType.contains(".pdf")) {
                progressbar.setImage(R.drawable.pdf);
            } else if (attachmentType.contains(".doc") || attachmentType.contains(".docx")) {
                progressbar.setImage(R.drawable.doc);
            } else if (attachmentType.contains(".ppt") || attachmentType.contains(".pptx")) {
                progressbar.setImage(R.drawable.ppt);
            } else if (attachmentType.contains(".xls") || attachmentType.contains(".xlsx")) {
                progressbar.setImage(R.drawable.xls);
            } else if (attachmentType.contains(".m4a")
                    || attachmentType.contains(".flac")
                    || attachmentType.contains(".mp3")
                    || attachmentType.contains(".wav")
                    || attachmentType.contains(".mp4")
                    || attachmentType.contains(".avi")
                    || attachmentType.contains(".wma")
                    || attachmentType.contains(".aac")) {
                progressbar.setImage(R.drawable.headphones);
            } else {
                progressbar.setImage(R.drawable.file_icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
