package com.ixvovo.ucomm.sns;

/**
 * One share target: its id, icon and label, the small icon and text of the footer form, the
 * label's string resource, and the name of the share service behind it.
 */
public class ShareItem {
    private final int mId;
    private final int mIcon;
    private final CharSequence mLabel;
    private final int mShareText;
    private final int mShareSmallIcon;
    private final int mShareSmallTxt;
    private final String mService;

    public ShareItem(int id, int icon, CharSequence label, int shareText, int shareSmallIcon,
            int shareSmallTxt, String service) {
        mId = id;
        mIcon = icon;
        mLabel = label;
        mShareText = shareText;
        mShareSmallIcon = shareSmallIcon;
        mShareSmallTxt = shareSmallTxt;
        mService = service;
    }

    public int getId() {
        return mId;
    }

    public int getIcon() {
        return mIcon;
    }

    public CharSequence getLabel() {
        return mLabel;
    }

    /** The label's string resource. */
    public int getSharetext() {
        return mShareText;
    }

    public int getShareSmallIcon() {
        return mShareSmallIcon;
    }

    public int getShareSmallTxt() {
        return mShareSmallTxt;
    }

    /** The name ServiceProvider knows the service by. */
    public String getService() {
        return mService;
    }
}
