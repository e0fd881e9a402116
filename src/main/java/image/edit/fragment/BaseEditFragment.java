/*
 * Base for editing fragments that holds the EditImageActivity they use for the main image, bitmap
 * and fragment control; AddTextFragment.createWithConfig sets it directly.
 */
package image.edit.fragment;

import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.imageeditlibrary.editimage.contorl.SaveMode;

import app.base.BaseFragment;

public abstract class BaseEditFragment extends BaseFragment {

    public EditImageActivity editActivity;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        switch (SaveMode.getInstance().getEditMode()) {
            case PAINT:
            default:
                break;
        }
    }

}
