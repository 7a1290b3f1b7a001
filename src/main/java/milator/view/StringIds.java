/*
 * Forty-five int identifier constants with values from 2131492864 to 2131492908, one value per
 * constant. Each value is resolved at compile time and copied into the class that reads it.
 * Declaration order does not follow value order.
 */
package milator.view;

public final class StringIds {

  /**
   * The thirteen abc_ constants take 2131492864 to 2131492876 but are listed out of value order;
   * abc_action_mode_done, fourth in the list, has the lowest value.
   */
  public static final int abc_action_bar_home_description = 2131492865;
  public static final int abc_action_bar_up_description = 2131492866;
  public final static int abc_action_menu_overflow_description = 2131492867;
  public static final int abc_action_mode_done = 2131492864;
  public static final int abc_activity_chooser_view_see_all = 2131492874;
  public static final int abc_activitychooserview_choose_application = 2131492873;
  public final static int abc_searchview_description_clear = 2131492870;
  public static final int abc_searchview_description_query = 2131492869;
  public final static int abc_searchview_description_search = 2131492868;
  public static final int abc_searchview_description_submit = 2131492871;
  public static final int abc_searchview_description_voice = 2131492872;
  public final static int abc_shareactionprovider_share_with = 2131492876;
  public static final int abc_shareactionprovider_share_with_application = 
      2131492875;
  /**
   * The four android_test_ constants hold 2131492905 to 2131492908. purchased is 2131492906 and
   * item_unavailable is 2131492907, the reverse of their listed order.
   */
  public final static int android_test_canceled = 2131492905;
  public final static int android_test_item_unavailable = 2131492907;
  public final static int android_test_purchased = 2131492906;
  public final static int android_test_refunded = 2131492908;
  public final static int app_name = 2131492883;
  public final static int back_button_help_text = 2131492900;
  public final static int billing_not_supported_message = 2131492885;
  public final static int billing_not_supported_title = 2131492884;
  public final static int buy = 2131492891;
  public final static int cannot_connect_message = 2131492887;
  public final static int cannot_connect_title = 2131492886;
  /**
   * LayoutIds has an edit_payload constant with a different value, 2130903073, so the class
   * qualifier picks which one is read.
   */
  public final static int edit_payload = 2131492893;
  public static final int edit_payload_accept = 2131492895;
  public final static int edit_payload_clear = 2131492896;
  public static final int edit_payload_title = 2131492894;
  public final static int hello = 2131492882;
  public final static int help_url = 2131492890;
  public final static int items_for_sale = 2131492898;
  public final static int items_info_next = 2131492899;
  public final static int items_you_own = 2131492901;
  public final static int learn_more = 2131492889;
  public final static int potions = 2131492904;
  public final static int prompt_to_select_message = 2131492897;
  public final static int recent_transactions = 2131492902;
  public final static int restoring_transactions = 2131492888;
  public final static int select_item = 2131492892;
  public final static int two_handed_sword = 2131492903;
  
  /**
   * The upper-case APPIRATER_ constants hold 2131492877 to 2131492881, the run right after the
   * abc_ group, although they are declared last.
   */
  public final static int APPIRATER_MESSAGE = 2131492877;
  public static final int APPIRATER_MESSAGE_TITLE = 2131492878;
  public final static int APPIRATER_CANCEL_BUTTON = 2131492879;
  public static final int APPIRATER_RATE_BUTTON = 2131492880;
  public static final int APPIRATER_RATE_LATER = 2131492881;

}
