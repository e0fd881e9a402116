/*
 * Shows the edit-mode toolbar of EditImageActivity and moves the activity between modes. A tap
 * maps its button to a SaveMode.EditMode, and tapping the button of the current mode toggles back
 * to NONE. The current mode lives in the shared SaveMode singleton, which newInstance resets to
 * NONE. onClick moves the selected highlight, hands the mode to the activity, and then either
 * returns to the main view or confirms the current fragment, switches the activity's controller
 * and dismisses the new fragment. Text mode instead starts AddTextEditActivity.
 */
package image.edit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.imageedit.callback.EditActionListener;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.coper.CropImage;
import com.elnoren.imageeditlibrary.coper.CropImageView;
import com.elnoren.imageeditlibrary.editimage.AddTextEditActivity;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.imageeditlibrary.editimage.PaletteEditActivity;
import com.elnoren.imageeditlibrary.editimage.contorl.SaveMode;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;

/**
 * main menu page
 */
@NBSInstrumented
public class MainMenuFragment extends Fragment implements View.OnClickListener {
	public View menuView; 
	/**
	 * Set only by newInstance; onClick dereferences it on every tap.
	 */
	public EditImageActivity editImageActivity;
	public View stickersButton;
	public View cropButton,paletteButton;
	public View textButton;
	public View paintButton;
	public View mosaicButton;

	/**
	 * Optional; when set, it is notified before each switch into a mode other than NONE.
	 */
	public MenuModeListener menuListener;

	public NBSTraceUnit traceUnit;

	public static MainMenuFragment newInstance(EditImageActivity editImageActivity) {
		MainMenuFragment mainMenuFragment=new MainMenuFragment();
		mainMenuFragment.editImageActivity=editImageActivity;

		// Resetting the shared mode here makes the first tap on any button a change rather than a
		// toggle off.
		SaveMode.getInstance().setEditMode(SaveMode.EditMode.NONE);
		return mainMenuFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(MainMenuFragment.class.getName(),"com.elnoren.imageeditlibrary.editimage.fragment.MainMenuFragment", container);
		// With a null parent, the layout_ attributes of the inflated root are not applied.
		menuView = inflater.inflate(R.layout.image_edit_fragment_edit_image_main_menu,
				null);
		stickersButton = menuView.findViewById(R.id.btn_stickers);
		cropButton = menuView.findViewById(R.id.btn_crop);
		paletteButton = menuView.findViewById(R.id.btn_Palette);
		textButton = menuView.findViewById(R.id.btn_text);
		paintButton = menuView.findViewById(R.id.btn_paint);
		mosaicButton = menuView.findViewById(R.id.btn_mosaic);


		View vw = menuView;
		NBSFragmentSession.fragmentOnCreateViewEnd(MainMenuFragment.class.getName(),"com.elnoren.imageeditlibrary.editimage.fragment.MainMenuFragment");
		return vw;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Listeners are attached here, after onCreateView has found the buttons.
		stickersButton.setOnClickListener(this);
		paletteButton.setOnClickListener(this);
		cropButton.setOnClickListener(this);
		textButton.setOnClickListener(this);
		paintButton.setOnClickListener(this);
		mosaicButton.setOnClickListener(this);
	}

    /**
     * Before the view exists, paintButton is null and the call is ignored. Because onClick
     * toggles, calling this while PAINT is active returns to NONE.
     */
    public void clickPaintButton(){
        if(paintButton == null)
		{
            return;
        }
        onClick(paintButton);
    }

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		SaveMode.EditMode currentMode = SaveMode.getInstance().getEditMode();
		SaveMode.EditMode mode = modeForView(v);
		// For example, with PAINT current, a tap on paint yields NONE and leaves editing.
		if (currentMode == mode) {
			mode = SaveMode.EditMode.NONE;
		}

		// Only paint, mosaic, palette and crop carry a selected state, so stickers and text are
		// never highlighted. The old button is cleared first, so a toggle off leaves none
		// selected.
		if(currentMode==SaveMode.EditMode.PAINT||currentMode==SaveMode.EditMode.MOSAIC||currentMode==SaveMode.EditMode.PALETTE||currentMode==SaveMode.EditMode.CROP) getButtonForMode(currentMode).setSelected(false);
		if(mode==SaveMode.EditMode.PAINT||mode==SaveMode.EditMode.MOSAIC||mode==SaveMode.EditMode.PALETTE||mode==SaveMode.EditMode.CROP) getButtonForMode(mode).setSelected(true);
		// The activity is told about the new mode even when it is NONE; in this method the
		// singleton is updated only on the branch below.
		applyEditMode(mode);
		if (mode == SaveMode.EditMode.NONE) {
			editImageActivity.backToMain();
		} else {
			if(menuListener!=null) {
				menuListener.onModeChanging();
			}
			// This fragment still belongs to the previous mode and is confirmed before the switch;
			// the controller may return null here.
			EditActionListener listener = editImageActivity.fragmentController.getCurrentFragment();
			if(listener!=null) {
				listener.onConfirm();
			}
			//update mode
			SaveMode.getInstance().setEditMode(mode);
			// Resets the main image view to the activity's current bitmap before the new mode
			// starts.
			editImageActivity.mainImage.setImageBitmap(editImageActivity.mainBitmap);
			// Text mode is handled by a separate activity, so only the controller's currentMode is
			// set and no fragment is switched. The instrumentation exit is repeated before the
			// early return.
			if(mode == SaveMode.EditMode.TEXT) {
				AddTextEditActivity.start(editImageActivity, 65280);
				editImageActivity.fragmentController.currentMode = mode;
				NBSActionInstrumentation.onClickEventExit();
				return;
			}
			editImageActivity.fragmentController.switchMode(mode);
			// After the switch, the new fragment's onDismiss runs; for crop this reloads the image
			// into the crop view. It relies on switchMode leaving a non-null current fragment.
			editImageActivity.fragmentController.getCurrentFragment().onDismiss();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	private void applyEditMode(SaveMode.EditMode mode) {
		editImageActivity.setEditMode(mode);
	}

	/**
	 * Compares views by identity; any other view yields NONE.
	 */
	private SaveMode.EditMode modeForView(View v) {
		SaveMode.EditMode mode = SaveMode.EditMode.NONE;
		if (v == stickersButton) {
			mode = SaveMode.EditMode.STICKERS;
		} else if (v == paletteButton) {
			mode = SaveMode.EditMode.PALETTE;
		} else if (v == cropButton) {
			mode = SaveMode.EditMode.CROP;
		} else if (v == textButton) {
			mode = SaveMode.EditMode.TEXT;
		} else if (v == paintButton) {
			mode = SaveMode.EditMode.PAINT;
		} else if (v == mosaicButton) {
			mode = SaveMode.EditMode.MOSAIC;
		}
		return mode;
	}

	/**
	 * NONE has no case and yields null, which is why onClick calls this only for the four
	 * highlighted modes.
	 */
	private View getButtonForMode(SaveMode.EditMode mode) {
		View button = null;
		switch(mode) {
			case PAINT:
				button = paintButton;
				break;
			case MOSAIC:
				button = mosaicButton;
				break;
			case STICKERS:
				button = stickersButton;
				break;
			case CROP:
				button = cropButton;
				break;
			case TEXT:
				button = textButton;
				break;
			case PALETTE:
				button = paletteButton;
				break;
		}
		return button;
	}

	/**
	 * Reads the activity's filePath as input and points the output at a "testCrop" directory under
	 * external storage, then starts the crop activity with guidelines shown.
	 */
	private void openCropEditor() {
		File file = new File(editImageActivity.filePath);
		File cropFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile().toString() +
				"/testCrop/");

		CropImage.activity(Uri.fromFile(file))
				.setGuidelines(CropImageView.Guidelines.ON)
				.setBorderCornerColor(-1)
				.setBorderLineColor(-1)
				.setBorderCornerOffset(-5f)
				.setBorderCornerLength(10f)
				.setBorderCornerThickness(0f)
				.setOutputUri(Uri.fromFile(cropFile))
				.start(editImageActivity);
	}

	/**
	 * Passes the same input and output as openCropEditor, under the "inputUrl" and "outputUrl"
	 * bundle keys.
	 */
	private void openPaletteEditor() {
		File file = new File(editImageActivity.filePath);
		File cropFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile().toString() +
				"/testCrop/");

		Bundle b = new Bundle();
		b.putParcelable("inputUrl",Uri.fromFile(file));
		b.putParcelable("outputUrl",Uri.fromFile(cropFile));
		PaletteEditActivity.start(editImageActivity,
				b);
	}

	public void setMenuListener(MenuModeListener menuListener) {
		this.menuListener = menuListener;
	 }

	/**
	 * Single callback run just before the menu enters a new mode.
	 */
	public interface MenuModeListener {
		void onModeChanging();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(MainMenuFragment.class.getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(MainMenuFragment.class.getName());
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(MainMenuFragment.class.getName(),"com.elnoren.imageeditlibrary.editimage.fragment.MainMenuFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(MainMenuFragment.class.getName(),"com.elnoren.imageeditlibrary.editimage.fragment.MainMenuFragment");
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(MainMenuFragment.class.getName(),"com.elnoren.imageeditlibrary.editimage.fragment.MainMenuFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(MainMenuFragment.class.getName(),"com.elnoren.imageeditlibrary.editimage.fragment.MainMenuFragment");
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(MainMenuFragment.class.getName(),this);
		super.onPause();
	}

	@Override
	public void setUserVisibleHint(boolean paramBoolean) {
		NBSFragmentSession.setUserVisibleHint(paramBoolean,MainMenuFragment.class.getName());
		super.setUserVisibleHint(paramBoolean);
	}
}
