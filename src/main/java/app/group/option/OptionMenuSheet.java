package app.group.option;

import app.ui.common.ActionSheet;

/**
 * A bottom sheet of options; the option at the selected order is drawn in its selected colour.
 */
public class OptionMenuSheet extends ActionSheet {

    /**
     * One option of the sheet.
     */
    public abstract static class Option extends ActionSheet.ActionItem {

        public abstract void onOptionClick(int which, int order);

        @Override
        public void onItemClick(int id, int position) {
            onOptionClick(id, position);
        }

        public Option setOrder(int order) {
            setPosition(order);
            return this;
        }

        @Override
        public Option setTextColor(int textColor) {
            super.setTextColor(textColor);
            return this;
        }

        public Option setSelectedTextColor(int selectedTextColor) {
            setCheckedTextColor(selectedTextColor);
            return this;
        }
    }

    public void setSelectedOrder(int order) {
        setMode(MODE_CHECK);
        setCheckedPosition(order);
    }

    public Option addOption(Option option) {
        addItem(option);
        return option;
    }
}
