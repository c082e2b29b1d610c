/*
 * Holds the notification action names for delete, later click, content click and no-action click,
 * as static strings in a nested class.
 */
package com.ralsadex.usercare.app;

public interface NotifyConstants {

    final class ActionNames {
        public static String deleteAction = "notify_delete";
        public static String laterClickAction = "notify_later_click";
        public static String contentClickAction = "notify_content_click";
        public static String noneClickAction = "notify_none_click";
    }
}
