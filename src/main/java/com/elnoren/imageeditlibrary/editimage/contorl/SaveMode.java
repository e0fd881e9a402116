/*
 * Keeps a single shared edit mode and, through FragmentSwitcher, manages one fragment per editing
 * tool inside four container views. The switcher's constructor creates all six tool fragments and
 * adds each one, hidden, to its container in a single transaction. switchMode then hides every
 * other visible fragment, makes visible only the container that hosts the chosen fragment, and
 * shows that fragment. Mosaic, paint and palette all live in the paint container, so any of them
 * makes that container visible. Mode NONE hides all four containers but leaves the fragments' own
 * hidden state unchanged.
 */
package com.elnoren.imageeditlibrary.editimage.contorl;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.elnoren.imageeditlibrary.coper.CropImageOptions;
import com.elnoren.imageeditlibrary.coper.CropImageView;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;

import app.imageedit.callback.EditActionListener;
import image.edit.fragment.AddTextFragment;
import image.edit.fragment.CropImageEditFragment;
import image.edit.fragment.MainMenuFragment;
import image.edit.fragment.MosaicEditFragment;
import image.edit.fragment.PaintEditFragment;
import image.edit.fragment.PaletteFragment;
import image.edit.fragment.StickerFragment;

import java.util.List;

public class SaveMode {
    /**
     * One instance is created eagerly and shared by all callers; the field is public and
     * non-final, so it can also be reassigned directly rather than only read through getInstance.
     */
    public static SaveMode instance = new SaveMode();
    /**
     * Starts as NONE and changes only through setEditMode or direct field access; nothing here
     * checks the value.
     */
    public EditMode editMode = EditMode.NONE;

    public static SaveMode getInstance() {
        return instance;
    }

    public void setEditMode(EditMode editMode) {
        this.editMode = editMode;
    }

    public EditMode getEditMode() {
        return editMode;
    }

    public enum EditMode {
        NONE, MOSAIC, PAINT, STICKERS, TEXT, CROP, PALETTE
    }


    public static class FragmentSwitcher {
        public final View stickerContainer;
        public final View textContainer;
        public final View paintContainer;
        public final View cropContainer;
        public StickerFragment stickerFragment;
        public AddTextFragment textFragment;
        public PaintEditFragment paintFragment;
        public MosaicEditFragment mosaicFragment;
        public PaletteFragment paletteFragment;
        public CropImageEditFragment cropFragment;
        /**
         * Holds the mode last passed to switchMode; until switchMode runs it stays NONE, so
         * getCurrentFragment returns null.
         */
        public EditMode currentMode = EditMode.NONE;
        public final FragmentManager fragmentManager;

        /**
         * frameLayout is passed unchanged to every fragment factory, and each fragment is added by
         * its container view's id, so all four containers need ids.
         */
        public FragmentSwitcher(EditImageActivity activity,
                                View stickerContainer,
                                View textContainer,
                                View paintContainer,
                                View cropContainer,
                                int frameLayout
        ) {
            this.fragmentManager = activity.getSupportFragmentManager();
            this.stickerContainer = stickerContainer;
            this.textContainer = textContainer;
            this.paintContainer = paintContainer;
            this.cropContainer = cropContainer;

            stickerFragment = StickerFragment.newInstance(activity, frameLayout);
            textFragment = AddTextFragment.createWithConfig(activity, frameLayout);
            paintFragment = PaintEditFragment.newInstance(activity, frameLayout);
            mosaicFragment = MosaicEditFragment.newInstance(activity, frameLayout);
            paletteFragment = PaletteFragment.newInstance(activity, frameLayout);
            cropFragment = CropImageEditFragment.newInstance(activity, frameLayout, createCropOptions());

            // All six fragments are added and at once hidden in one transaction, so none appears
            // until switchMode shows it; paint, mosaic and palette share paintContainer's id.
            FragmentTransaction transaction = fragmentManager.beginTransaction()
                    .add(textContainer.getId(), textFragment)
                    .hide(textFragment)
                    .add(stickerContainer.getId(), stickerFragment)
                    .hide(stickerFragment)
                    .add(paintContainer.getId(), paintFragment)
                    .hide(paintFragment)
                    .add(paintContainer.getId(), mosaicFragment)
                    .hide(mosaicFragment)
                    .add(paintContainer.getId(), paletteFragment)
                    .hide(paletteFragment)
                    .add(cropContainer.getId(), cropFragment)
                    .hide(cropFragment);
            // commit schedules the transaction rather than running it at once, and, unlike the
            // commitAllowingStateLoss calls below, throws if the activity's state has already been
            // saved.
            transaction.commit();

        }

        /**
         * Builds the crop fragment's settings: guidelines on, white border and corners, corner
         * thickness 10, corner offset -5 and no initial padding around the crop window; validate
         * runs before the options reach the fragment.
         */
        private CropImageOptions createCropOptions() {
            CropImageOptions cropOptions = new CropImageOptions();
            cropOptions.guidelines = CropImageView.Guidelines.ON;
            cropOptions.borderLineColor = Color.WHITE;
            cropOptions.borderCornerColor = Color.WHITE;
            cropOptions.borderCornerOffset = -5f;
            cropOptions.borderCornerThickness = 10f;
            cropOptions.initialCropWindowPaddingRatio = 0f;
            cropOptions.validate();
            return cropOptions;
        }

        /**
         * Hides every fragment the manager holds except nextFragment, fragments already hidden and
         * any MainMenuFragment, so the main menu stays visible while tools are swapped; passing
         * null hides all of those. commitAllowingStateLoss lets this run after state is saved, at
         * the cost of the change being lost if the activity is restored.
         */
        public void hideOtherFragments(Fragment nextFragment) {
            List<Fragment> fragments = fragmentManager.getFragments();
            FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                if (nextFragment != null && fragment == nextFragment) {
                    continue;
                }
                if (fragment.isHidden() || fragment instanceof MainMenuFragment) {
                    continue;
                }
                beginTransaction.hide(fragment);
            }
            beginTransaction.commitAllowingStateLoss();
        }

        /**
         * Casts the fragment for currentMode, so each of the six tool fragments must implement
         * EditActionListener or this throws; mode NONE yields null.
         */
        public EditActionListener getCurrentFragment() {
            return (EditActionListener) getFragment(currentMode);
        }

        /**
         * Maps a mode to the fragment made in the constructor; NONE, and any value not listed,
         * returns null.
         */
        public Fragment getFragment(EditMode mode) {
            switch (mode) {
                case STICKERS:
                    return stickerFragment;
                case TEXT:
                    return textFragment;
                case PAINT:
                    return paintFragment;
                case MOSAIC:
                    return mosaicFragment;
                case PALETTE:
                    return paletteFragment;
                case CROP:
                    return cropFragment;
                case NONE:
                default:
                    return null;
            }
        }

        /**
         * Example: switching to MOSAIC hides the other visible fragments, falls into the last
         * branch because MosaicEditFragment matches none of the instanceof checks, leaves
         * paintContainer as the only visible container and shows mosaicFragment.
         */
        public  void switchMode(EditMode mode) {
            currentMode = mode;

            final Fragment fragment = getFragment(currentMode);

            // NONE path: only the containers are hidden, so whichever fragment was shown stays
            // unhidden inside its now-gone container.
            if (fragment == null) {
                paintContainer.setVisibility(View.GONE);
                textContainer.setVisibility(View.GONE);
                stickerContainer.setVisibility(View.GONE);
                cropContainer.setVisibility(View.GONE);
            } else {
                // The other fragments are hidden first in their own transaction, which skips the
                // chosen one; it is shown afterwards in a second transaction.
                hideOtherFragments(fragment);

                if (fragment instanceof AddTextFragment) {
                    textContainer.setVisibility(View.VISIBLE);
                    stickerContainer.setVisibility(View.GONE);
                    paintContainer.setVisibility(View.GONE);
                    cropContainer.setVisibility(View.GONE);
                } else if (fragment instanceof StickerFragment) {
                    stickerContainer.setVisibility(View.VISIBLE);
                    paintContainer.setVisibility(View.GONE);
                    textContainer.setVisibility(View.GONE);
                    cropContainer.setVisibility(View.GONE);
                } else if (fragment instanceof CropImageEditFragment) {
                    stickerContainer.setVisibility(View.GONE);
                    paintContainer.setVisibility(View.GONE);
                    textContainer.setVisibility(View.GONE);
                    cropContainer.setVisibility(View.VISIBLE);
                } else {
                    paintContainer.setVisibility(View.VISIBLE);
                    cropContainer.setVisibility(View.GONE);
                    stickerContainer.setVisibility(View.GONE);
                    textContainer.setVisibility(View.GONE);
                }


                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.show(fragment)
                        .commitAllowingStateLoss();
            }


        }

        /**
         * Changes only the container that hosts the given fragment, using the same type mapping as
         * switchMode; any fragment that is not text, sticker or crop, null included, maps to
         * paintContainer, and the other containers are left as they are.
         */
        public void setFragmentVisibility(Fragment fragment, int visibility) {
            if (fragment instanceof AddTextFragment) {
                textContainer.setVisibility(visibility);
            } else if (fragment instanceof StickerFragment) {
                stickerContainer.setVisibility(visibility);
            } else if (fragment instanceof CropImageEditFragment) {
                cropContainer.setVisibility(visibility);
            } else {
                paintContainer.setVisibility(visibility);
            }
        }

    }
}
