package kr.co.sysavan.sspatcher;

import android.graphics.Rect;

/**
 * How a notice shows: an alert with its texts, or an image file with its OK and close areas.
 */
public class NoticeDialog {
    final Patcher owner;

    public DialogType type;
    public String localPath;
    public String checksum;
    public String url;
    public String title;
    public String message;
    public String okButton;
    public String closeButton;
    public Rect okRect;
    public Rect closeRect;

    /**
     * All texts, rects and the type start null until whoever reads the notice fills them.
     */
    public NoticeDialog(Patcher owner) {
        this.owner = owner;
    }
}
