package com.ixvovo.ucam.mail;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * STAND-IN for the mail server: appends each message to a mailbox file instead of sending it,
 * and sends nothing out. The file is the system property "ucam.mail.sink" when set, else
 * mail_sink.txt in the app's files directory. One message is "Subject:", optional
 * "Attachment:" (the file's path), a blank line, the body and a line "." at its end.
 */
public class MailSink {
    static File file(Context context) {
        String path = System.getProperty("ucam.mail.sink");
        return path != null ? new File(path) : new File(context.getFilesDir(), "mail_sink.txt");
    }

    static synchronized void deliver(File mailbox, String subject, String body, File attachment)
            throws IOException {
        StringBuilder message = new StringBuilder();
        message.append("Subject: ").append(subject).append('\n');
        if (attachment != null) {
            message.append("Attachment: ").append(attachment.getPath()).append('\n');
        }
        message.append('\n').append(body).append("\n.\n");
        Writer writer = new OutputStreamWriter(new FileOutputStream(mailbox, true), "UTF-8");
        try {
            writer.write(message.toString());
        } finally {
            writer.close();
        }
    }
}
