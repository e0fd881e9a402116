package com.elnoren.mobile.webapp.jsprotocal;

import java.io.Serializable;

/**
 * A drop-down menu of the web protocol: each child is one entry with its shown text (menu), its
 * name, index (bId), the value it stands for (option) and whether it is selected.
 */
public class SpinnerMenu {

    public static class SpinnerChild implements Serializable {

        private String menu;
        private String bName;
        private boolean select;
        private int bId;
        private String option;

        public String getMenu() {
            return menu;
        }

        public void setMenu(String menu) {
            this.menu = menu;
        }

        public String getbName() {
            return bName;
        }

        public void setbName(String bName) {
            this.bName = bName;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public int getbId() {
            return bId;
        }

        public void setbId(int bId) {
            this.bId = bId;
        }

        public String getOption() {
            return option;
        }

        public void setOption(String option) {
            this.option = option;
        }
    }
}
