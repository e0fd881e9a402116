package app.popup2.loader;

/**
 * Loader of a group's member contacts, handed to member list adapters by some callers. The member
 * adapters accept it without keeping it, so it carries no members of its own.
 */
public class ContactLoader {
}
