package app.attachment.convert;

/**
 * The data of the server's answer to deleting a group member; the group info page reads only the
 * answer's result and message, so it holds nothing.
 */
public class DeleteMemberData {
}
