/*
 * Mutable row model pairing a chat message with its title, attachment, content and timestamp, plus
 * two flags that start false.
 */
package app.chat.message;

import com.elnoren.mobile.attachment.Attachment;
import com.hyphenate.chat.EMMessage;

public class MessageItem {
    public String title;
    public Attachment attachment;
    public EMMessage message;
    public String content;
    public long timestamp;
    public boolean selected = false;
    public boolean checked = false;
}
