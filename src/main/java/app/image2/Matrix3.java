package app.image2;

/**
 * A 3x3 matrix in the row-major order of android.graphics.Matrix#getValues, with its inverse.
 */
public class Matrix3 {

    public float[] data;

    public Matrix3(float[] values) {
        this.data = new float[9];
        System.arraycopy(values, 0, data, 0, 9);
    }

    public float[] getValues() {
        float[] values = new float[9];
        System.arraycopy(data, 0, values, 0, 9);
        return values;
    }

    /**
     * The determinant by expansion along the first row.
     */
    public float determinant() {
        return data[0] * (data[4] * data[8] - data[5] * data[7])
                - data[1] * (data[3] * data[8] - data[5] * data[6])
                + data[2] * (data[3] * data[7] - data[4] * data[6]);
    }

    /**
     * The inverse (adjugate divided by the determinant). A singular matrix gives the identity.
     */
    public Matrix3 inverse() {
        float det = determinant();
        float[] r = new float[9];
        if (det == 0) {
            r[0] = r[4] = r[8] = 1;
            return new Matrix3(r);
        }
        float[] m = data;
        r[0] = (m[4] * m[8] - m[5] * m[7]) / det;
        r[1] = (m[2] * m[7] - m[1] * m[8]) / det;
        r[2] = (m[1] * m[5] - m[2] * m[4]) / det;
        r[3] = (m[5] * m[6] - m[3] * m[8]) / det;
        r[4] = (m[0] * m[8] - m[2] * m[6]) / det;
        r[5] = (m[2] * m[3] - m[0] * m[5]) / det;
        r[6] = (m[3] * m[7] - m[4] * m[6]) / det;
        r[7] = (m[1] * m[6] - m[0] * m[7]) / det;
        r[8] = (m[0] * m[4] - m[1] * m[3]) / det;
        return new Matrix3(r);
    }
}
