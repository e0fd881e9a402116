package app.attention.ui;

import android.widget.Button;

/**
 * A parent fragment that lends its title bar to the fragment inside it.
 */
public interface TitleButtons {

    Button getRightButton();
}
