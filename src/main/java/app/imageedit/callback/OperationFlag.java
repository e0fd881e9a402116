/*
 * Getter and setter for one flag; the getter returns a boxed Boolean.
 */
package app.imageedit.callback;

public interface OperationFlag {

    Boolean getIsOperation();
    void setIsOperation(boolean isOperation);

}
