package com.ixvovo.ucam.mail;

import android.content.Context;

import java.io.File;

/**
 * Reports failed downloads (HTTP 404/502/503) by mail. The message goes to MailSink, the
 * stand-in of the mail server, which files it on this machine and sends nothing out.
 */
public class ErrNet404MailSender {
    private final Context mContext;
    private String mAttachment;

    public ErrNet404MailSender(Context context) {
        mContext = context;
    }

    /** A file to send along; null for none. */
    public ErrNet404MailSender addAttachment(String path) {
        mAttachment = path;
        return this;
    }

    public void sendMail(String subject, String body) throws Exception {
        MailSink.deliver(MailSink.file(mContext), subject, body,
                mAttachment == null ? null : new File(mAttachment));
    }
}
