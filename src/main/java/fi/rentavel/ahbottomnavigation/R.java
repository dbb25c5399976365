package fi.rentavel.ahbottomnavigation;

/**
 * The lib's R class for accessing resources
 */
public final class R {

    private R() {
        // Private constructor
    }

    /**
     * All attributes available for AHBottomNavigation are defined here.
     */
    public static final class attr {

        private attr() {
            // Private constructor
        }

        public static int colored = 2130968918;
        public static int accentColor = 2130968578;
        public static int disableColor = 2130969004;
        public static int inactiveColor = 2130969431;
        public static int coloredActive = 2130968919;
        public static int coloredInactive = 2130968920;
        public static int translucentNavigationEnabled = 2130970384;
        public static int tabLayoutId = 2130970212;
        public static int selectedBackgroundVisible = 2130970066;

    }

    /**
     * All color resources for AHBottomNavigation are defined here.
     */
    public static final class color {
        private color() {
            // Private constructor
        }

        public static int colorBottomNavigationAccent = 2131099739;
        public static int colorBottomNavigationInactive = 2131099742;
        public static int colorBottomNavigationTextAccent = 2131099748;
        public static int colorBottomNavigationTextInactive = 2131099749;
        public static int colorBottomNavigationDisable = 2131099741;
        public static int colorBottomNavigationSelectedBackground = 2131099747;
        public static int colorBottomNavigationNotification = 2131099744;
        public static int colorBottomNavigationInactiveColored = 2131099743;
        public static int colorBottomNavigationPrimary = 2131099745;
        public static int colorBottomNavigationPrimaryDark = 2131099746;
        public static int colorBottomNavigationActiveColored = 2131099740;
    }

    /**
     * All drawable resources for AHBottomNavigation are defined here.
     */
    public static final class drawable {
        private drawable() {
            // Private constructor
        }

        public static int item_background = 2131231385;
        public static int notification_background = 2131231777;
    }

    /**
     * All id resources for AHBottomNavigation are defined here.
     */
    public static final class id {
        private id() {
            // Private constructor
        }

        public static int bottom_navigation_container = 2131361962;

        public static int bottom_navigation_item_icon = 2131361964;
        public static int bottom_navigation_item_title = 2131361965;
        public static int bottom_navigation_small_container = 2131361967;
        public static int bottom_navigation_small_item_icon = 2131361968;
        public static int bottom_navigation_small_item_title = 2131361969;
        public static int bottom_navigation_notification = 2131361966;
    }

    /**
     * All styleable resources for AHBottomNavigation are defined here.
     */
    public static final class styleable {
        private styleable() {
            // Private constructor
        }

        public static int[] AHBottomNavigationBehavior_Params = {
                R.attr.accentColor,
                R.attr.colored,
                R.attr.coloredActive, R.attr.coloredInactive, R.attr.disableColor, R.attr.inactiveColor,
                R.attr.selectedBackgroundVisible,
                R.attr.tabLayoutId,
                R.attr.translucentNavigationEnabled};

        public static int AHBottomNavigationBehavior_Params_accentColor = 0;
        public static int AHBottomNavigationBehavior_Params_colored = 1;
        public static int AHBottomNavigationBehavior_Params_coloredActive = 2;
        public static int AHBottomNavigationBehavior_Params_coloredInactive = 3;
        public static int AHBottomNavigationBehavior_Params_disableColor = 4;
        public static int AHBottomNavigationBehavior_Params_inactiveColor = 5;
        public static int AHBottomNavigationBehavior_Params_selectedBackgroundVisible = 6;
        public static int AHBottomNavigationBehavior_Params_tabLayoutId = 7;
        public static int AHBottomNavigationBehavior_Params_translucentNavigationEnabled = 8;
    }


    /**
     * All layout resources for AHBottomNavigation are defined here.
     */
    public static final class layout {
        private layout() {
            // Private constructor
        }

        public static int bottom_navigation_item = 2131558443;
        public static int bottom_navigation_small_item = 2131558444;
    }
    public static final class dimen {
        private dimen() {
            // Private constructor
        }
        public static int bottom_navigation_height = 2131165280;
        public static int bottom_navigation_small_margin_bottom = 2131165304;
        public static int bottom_navigation_small_margin_top = 2131165305;
        public static int bottom_navigation_small_margin_top_active = 2131165306;
        public static int bottom_navigation_max_width = 2131165285;
        public static int bottom_navigation_min_width = 2131165286;
        public static int bottom_navigation_small_active_max_width = 2131165300;
        public static int bottom_navigation_small_active_min_width = 2131165301;
        public static int bottom_navigation_small_inactive_max_width = 2131165302;
        public static int bottom_navigation_small_inactive_min_width = 2131165303;
        public static int bottom_navigation_padding_left = 2131165298;
        public static int bottom_navigation_icon = 2131165281;
        public static int bottom_navigation_text_size_active = 2131165308;
        public static int bottom_navigation_text_size_inactive = 2131165311;
        public static int bottom_navigation_margin_top_active = 2131165283;
        public static int bottom_navigation_margin_top_inactive = 2131165284;
        public static int bottom_navigation_margin_bottom = 2131165282;
        public static int bottom_navigation_elevation = 2131165279;
        public static int bottom_navigation_small_selected_width_difference = 2131165307;
        public static int bottom_navigation_padding_right = 2131165299;
        public static int bottom_navigation_text_size_forced_inactive = 2131165310;
        public static int bottom_navigation_text_size_forced_active = 2131165309;
        public static int bottom_navigation_notification_height = 2131165288;
        public static int bottom_navigation_notification_margin_top = 2131165291;
        public static int bottom_navigation_notification_margin_top_active = 2131165292;
        public static int bottom_navigation_notification_margin_top_classic = 2131165293;
        public static int bottom_navigation_notification_margin_left = 2131165289;
        public static int bottom_navigation_notification_margin_left_active = 2131165290;
        public static int bottom_navigation_notification_padding = 2131165294;
        public static int bottom_navigation_notification_radius = 2131165295;
        public static int bottom_navigation_notification_text_size = 2131165296;
        public static int bottom_navigation_notification_width = 2131165297;
        public static int bottom_navigation_notification_elevation = 2131165287;
    }

    public static final class string {
        private string() {
            // Private constructor
        }

        public static int accessibility_tab_label = 2131951701;
        public static int accessibility_tab_new_items = 2131951702;
        public static int accessibility_tab_selected = 2131951703;
    }
}
