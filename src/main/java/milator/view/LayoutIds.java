/*
 * Seventy int identifier constants that other classes reference by name; the class holds no state
 * and no behavior. Each one is static final and set to a literal, so the compiler copies its value
 * into every class that reads it, and a changed value reaches those classes only when they are
 * recompiled. The values run from 2130903040 to 2130903109, with one value per constant.
 */
package milator.view;

public final class LayoutIds {

  /**
   * The abc_ constants that follow hold 2130903040 through 2130903062 in declaration order, each
   * one greater than the one before it.
   */
  public static final int abc_action_bar_decor = 2130903040;
  public static final int abc_action_bar_decor_include = 2130903041;
  public static final int abc_action_bar_decor_overlay = 2130903042;
  public final static int abc_action_bar_home = 2130903043;
  public static final int abc_action_bar_tab = 2130903044;
  public static final int abc_action_bar_tabbar = 2130903045;
  public final static int abc_action_bar_title_item = 2130903046;
  public static final int abc_action_bar_view_list_nav_layout = 2130903047;
  public final static int abc_action_menu_item_layout = 2130903048;
  public static final int abc_action_menu_layout = 2130903049;
  public final static int abc_action_mode_bar = 2130903050;
  public static final int abc_action_mode_close_item = 2130903051;
  public static final int abc_activity_chooser_view = 2130903052;
  public static final int abc_activity_chooser_view_include = 2130903053;
  public static final int abc_activity_chooser_view_list_item = 2130903054;
  public static final int abc_expanded_menu_layout = 2130903055;
  public static final int abc_list_menu_item_checkbox = 2130903056;
  public static final int abc_list_menu_item_icon = 2130903057;
  public static final int abc_list_menu_item_layout = 2130903058;
  public static final int abc_list_menu_item_radio = 2130903059;
  public final static int abc_popup_menu_item_layout = 2130903060;
  public static final int abc_search_dropdown_item_icons_2line = 2130903061;
  public static final int abc_search_view = 2130903062;
  /**
   * From here on the names are alphabetical but the values skip ahead. For example, analysis_view
   * is 2130903065 and the next constant, edit_payload, is 2130903073; the constants starting at
   * about_info fill the values in between.
   */
  public static final int analysis_view = 2130903065;
  /**
   * StringIds also declares edit_payload, with the value 2131492893, so the class qualifier
   * decides which value a reference gets.
   */
  public static final int edit_payload = 2130903073;
  public static final int item_row = 2130903076;
  public static final int lift_entry = 2130903079;
  public static final int main = 2130903081;
  public static final int mapname_screen_list = 2130903083;
  public static final int nearby_quad_grid = 2130903085;
  public static final int run_entry = 2130903094;
  public static final int search_entry = 2130903095;
  public static final int summary_line = 2130903099;
  /**
   * The declaration continues on the next line; its value, 2130903101, falls between summary_view
   * and textviews_in_row from the other block.
   */
  public static final int support_simple_spinner_dropdown_item = 
      2130903101;
  public static final int trail_entry = 2130903107;
  /**
   * This block is also alphabetical and starts at 2130903063, the value just past the abc_ group.
   */
  public final static int about_info = 2130903063;
  public static final int action_view_map_bar = 2130903064;
  public static final int appirater = 2130903066;
  public static final int bidir_iter_controls = 2130903067;
  public static final int bubble_poi = 2130903068;
  public static final int button_and_listview = 2130903069;
  /**
   * The modifier order differs between lines, but final static and static final declare the same
   * thing.
   */
  public final static int catalog_screen_view = 2130903070;
  public static final int debug_opt_views = 2130903071;
  public static final int dist_bearing = 2130903072;
  public final static int import_manager_layout = 2130903074;
  public static final int inapp = 2130903075;
  public final static int key_input_screen = 2130903077;
  public static final int lat_lon_layer = 2130903078;
  public static final int list_view_empty_in_frame = 2130903080;
  public final static int map_locating = 2130903082;
  public static final int move_point_control = 2130903084;
  public static final int nearby_quad_listview = 2130903086;
  public static final int options_view = 2130903087;
  public final static int padded_text_image = 2130903088;
  public static final int pick_choices = 2130903089;
  public static final int poi_entry = 2130903090;
  public final static int poi_info = 2130903091;
  public static final int route_assist_bar = 2130903092;
  public static final int route_creation_bar = 2130903093;
  public static final int search_maps_view = 2130903096;
  public static final int select_area_on_map = 2130903097;
  public final static int speed_bearing_feedback = 2130903098;
  public static final int summary_view = 2130903100;
  public static final int textviews_in_row = 2130903102;
  public final static int textviews_in_row_large = 2130903103;
  public final static int tleft_tright_bline = 2130903104;
  public final static int track_footer = 2130903105;
  public final static int track_header = 2130903106;
  public static final int two_horizontal_buttons = 2130903108;
  public final static int waypoint_help = 2130903109;
}
