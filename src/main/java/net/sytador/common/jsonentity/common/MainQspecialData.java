package net.sytador.common.jsonentity.common;

/**
 * Theme (special) cards of the home theme row.
 */
public class MainQspecialData {

    public static class QspecialData {
        private String title;
        private String iconImage;
        private String action;
        private String etc2;
        private String etc3;
        private String etc4;
        private String etc12;

        public String getTitle() {
            return title;
        }

        public String getIconImage() {
            return iconImage;
        }

        public String getAction() {
            return action;
        }

        /** View count, digits. */
        public String getEtc2() {
            return etc2;
        }

        /** Follower count, digits. */
        public String getEtc3() {
            return etc3;
        }

        /** Seller image URL. */
        public String getEtc4() {
            return etc4;
        }

        /** Seller name. */
        public String getEtc12() {
            return etc12;
        }
    }
}
