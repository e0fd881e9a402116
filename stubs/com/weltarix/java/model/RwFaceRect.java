// Stand-in for the face SDK's detected face rectangle (com.weltarix, outside engine).
package com.weltarix.java.model;

public class RwFaceRect {
    public float left;
    public float top;
    public float right;
    public float bottom;
}
