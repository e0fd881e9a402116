/*
 * Pairs one row's title TextView with its CheckBox; holds no logic.
 */
package app.settings;

import android.widget.CheckBox;
import android.widget.TextView;

public class CheckableItemHolder {
	public TextView title;
	public CheckBox checkBox;
}
