/*
 * An empty class with no fields or methods; only its type carries meaning.
 */
package group.topic.model;

public class EmptyModel {
}
