/*
 * Int identifier constants, all compile-time constants, so they can serve as switch case labels
 * and are copied into each class that reads them. The values run from 2131165184 (normal) to
 * 2131165382 (preferences). Declaration order mostly ignores value order: related names often hold
 * consecutive values while sitting far apart in the file.
 */
package milator.view;

public final class ViewIds {

  /**
   * Though listed alphabetically, the action_ constants are not in value order: action_bar is
   * 2131165212, while action_bar_activity_content is 2131165205.
   */
  public final static int action_bar = 2131165212;
  public final static int action_bar_activity_content = 2131165205;
  public final static int action_bar_container = 2131165211;
  public final static int action_bar_overlay_layout = 2131165215;
  public final static int action_bar_root = 2131165210;
  public final static int action_bar_subtitle = 2131165219;
  public final static int action_bar_title = 2131165218;
  public final static int action_context_bar = 2131165213;
  public final static int action_menu_divider = 2131165206;
  public final static int action_menu_presenter = 2131165207;
  public final static int action_mode_close_button = 2131165220;
  public static final int activity_chooser_view_content = 2131165221;
  /**
   * always, never, ifRoom, withText and collapseActionView hold the five values 2131165193 to
   * 2131165197, in the order never, ifRoom, always, withText, collapseActionView.
   */
  public final static int always = 2131165195;
  /**
   * none, beginning, middle and end take 2131165200 to 2131165203, in that order.
   */
  public final static int beginning = 2131165201;
  public final static int billing_supported = 2131165273;
  public final static int buttonPanel = 2131165258;
  public final static int checkbox = 2131165229;
  
  public final static int collapseActionView = 2131165197;
  public final static int custom = 2131165283;
  public final static int customPanel = 2131165282;
  public static final int default_activity_button = 2131165224;
  public static final int dialog = 2131165198;
  public static final int dropdown = 2131165199;
  public static final int edit_query = 2131165232;
  public static final int end = 2131165203;
  public static final int expand_activities_button = 2131165222;
  public static final int expanded_menu = 2131165228;
  
  /**
   * Each list header's value sits directly below its list's value: firstlist_header is 2131165268,
   * firstlist 2131165269, secondlist_header 2131165270 and secondlist 2131165271.
   */
  public final static int firstlist_header = 2131165268;
  public final static int fourth = 2131165373;
  public final static int home = 2131165204;
  public final static int homeAsUp = 2131165189;
  public final static int icon = 2131165226;
  public final static int ifRoom = 2131165194;
  public static final int image = 2131165223;
  /**
   * leftSpacer (2131165285), button1 to button3 (2131165286 to 2131165288) and rightSpacer
   * (2131165289) form one consecutive run.
   */
  public final static int leftSpacer = 2131165285;
  public final static int list = 2131165264;
  public final static int listMode = 2131165185;

  public static final int list_item = 2131165225;
  public final static int mainAboutPanel = 2131165244;
  
  public final static int mainPanel = 2131165251;

  public static final int middle = 2131165202;
  public final static int middleSpacer = 2131165380;
  public final static int never = 2131165193;

  public final static int none = 2131165200;
  /**
   * normal holds the lowest value in the class; listMode, tabMode, useLogo and showHome follow it
   * at 2131165185 to 2131165188.
   */
  public final static int normal = 2131165184;
  public final static int okButton = 2131165247;
  public final static int optScrollView = 2131165305;
  public final static int parentPanel = 2131165281;
  public final static int progress_circular = 2131165208;
  public final static int progress_horizontal = 2131165209;
  public final static int radio = 2131165231;
  public final static int rightSpacer = 2131165289;
  
  /**
   * The nine rowNcolM values do not follow row and column. The edge cells row0col1, row1col0,
   * row1col2 and row2col1 take 2131165294 to 2131165297, then row0col0, row0col2, row1col1,
   * row2col0 and row2col2 take 2131165298 to 2131165302, so no formula in row and column yields
   * the value.
   */
  public final static int row0col0 = 2131165298;
  public final static int row0col2 = 2131165299;
  public final static int row1col1 = 2131165300;
  public final static int row2col0 = 2131165301;
  public final static int row2col2 = 2131165302;
  /**
   * The search_ constants span 2131165233 to 2131165243. edit_query sits just before them at
   * 2131165232, and submit_area falls among them at 2131165241.
   */
  public final static int search_badge = 2131165234;
  public final static int search_bar = 2131165233;
  public final static int search_button = 2131165235;
  public final static int search_close_btn = 2131165240;
  public final static int search_edit_frame = 2131165236;
  public final static int search_go_btn = 2131165242;
  public final static int search_mag_icon = 2131165237;
  public final static int search_plate = 2131165238;
  public final static int search_src_text = 2131165239;
  public final static int search_voice_btn = 2131165243;
  public final static int secondlist_header = 2131165270;
  /**
   * first, second, third and fourth hold 2131165370 to 2131165373; first is declared much further
   * down.
   */
  public final static int second = 2131165371;
  public final static int shortcut = 2131165230;
  public final static int showCustom = 2131165191;

  public final static int showHome = 2131165188;
  public final static int showTitle = 2131165190;
  public final static int split_action_bar = 2131165214;
  public static final int submit_area = 2131165241;
  public static final int tabMode = 2131165186;

  public static final int third = 2131165372;
  /**
   * thirdlineLeft, at 2131165337, falls between secondline (2131165336) and thirdline
   * (2131165338), after firstline at 2131165335.
   */
  public static final int thirdlineLeft = 2131165337;
  public static final int title = 2131165227;

  public static final int top_action_bar = 2131165216;
  public static final int up = 2131165217;
  public static final int useLogo = 2131165187;
  public static final int viewaslist = 2131165367;
  public static final int viewoverlapping = 2131165366;
  public final static int withText = 2131165196;
  public final static int log = 2131165278;
  /**
   * liftPanel, lifticon and liftName run 2131165290 to 2131165292, with empty next at 2131165293.
   */
  public final static int liftPanel = 2131165290;
  public final static int lifticon = 2131165291;
  public final static int liftName = 2131165292;
  public final static int empty = 2131165293;
  public final static int item_choices = 2131165274;
  public final static int refresh_item_list = 2131165272;
  public final static int textviewrow = 2131165369;
  public final static int name = 2131165333;
  /**
   * Java names are case-sensitive, so secondLine (2131165330) and secondline, declared below with
   * 2131165336, are separate constants; a slip of one letter's case picks the other value.
   */
  public final static int secondLine = 2131165330;
  public final static int item_name = 2131165279;
  public final static int item_quantity = 2131165280;
  public final static int rightIcon = 2131165329;
  public final static int rightText = 2131165368;
  public final static int search = 2131165364;
  public final static int about_info_text = 2131165245;
  public final static int bubbletext = 2131165261;
  public final static int leftText = 2131165328;
  public final static int secondline = 2131165336;
  public final static int enabledebugopts = 2131165323;
  public final static int enablebackgroundmap = 2131165325;
  public final static int sensitivity = 2131165314;
  public final static int thirdline = 2131165338;
  public final static int disablerealtimetrackoverlay = 2131165322;
  public final static int courseupdisabled = 2131165319;
  public final static int weight = 2131165308;
  public final static int viewButton = 2131165377;
  public final static int enabledigitalzoom = 2131165316;
  public final static int playButton = 2131165376;
  public final static int email = 2131165312;
  public final static int selectAll = 2131165375;
  public final static int domain = 2131165265;
  public final static int download = 2131165365;
  /**
   * metric begins the run 2131165307 to 2131165325 that ends at enablebackgroundmap, with the
   * nineteen constants in it declared out of order. allViewsContainer (2131165306) comes just
   * before the run in value, and save (2131165326) and cancel (2131165327) come just after it.
   */
  public final static int metric = 2131165307;
  public final static int routeManagerButton = 2131165250;
  public final static int state = 2131165363;
  public final static int skiertype = 2131165309;
  public final static int contentPanel = 2131165252;
  public final static int first = 2131165370;
  public final static int row1col2 = 2131165296;
  public final static int row1col0 = 2131165295;

  public final static int dismissbubble = 2131165262;
  public final static int showvertstats = 2131165315;
  public final static int button1 = 2131165286;
  public final static int button2 = 2131165287;
  public final static int button3 = 2131165288;
  /**
   * leftButton (2131165379), middleSpacer (2131165380) and rightButton (2131165381) are
   * consecutive, although middleSpacer is declared far above.
   */
  public final static int leftButton = 2131165379;
  public final static int rightButton = 2131165381;
  public final static int cancelcreation = 2131165360;
  public final static int saveroute = 2131165359;
  public final static int row0col1 = 2131165294;
  public final static int alongroutewaypoint = 2131165357;
  public final static int inputKey = 2131165284;
  public final static int row2col1 = 2131165297;
  public final static int disableedgetext = 2131165324;
  public final static int topLeft = 2131165331;
  public final static int firstButton = 2131165374;
  public final static int interval = 2131165311;
  public final static int lathemislayout = 2131165345;
  public final static int editinglayout = 2131165339;
  /**
   * preferences holds the highest value in this class. XmlIds also has a preferences constant,
   * 2131034112, so code that statically imports both must qualify the name.
   */
  public final static int preferences = 2131165382;
  public final static int latminutelayout = 2131165341;
  public final static int lonsecondlayout = 2131165350;
  public final static int viewonmap = 2131165303;
  public final static int autofilledlayout = 2131165334;
  public final static int latminute = 2131165342;
  public final static int lonsecond = 2131165351;
  public final static int lonminute = 2131165349;
  public final static int showlatlon = 2131165318;
  public final static int allViewsContainer = 2131165306;
  public final static int lonhemislayout = 2131165352;
  public final static int textline = 2131165246;
  public static final int helpline = 2131165332;
  public final static int coordinatetype = 2131165310;
  public final static int londegree = 2131165347;
  /**
   * The four appirater_ constants are consecutive: message_area is 2131165254, rate 2131165255,
   * rate_later 2131165256 and cancel 2131165257.
   */
  public final static int appirater_message_area = 2131165254;
  public final static int downloadall = 2131165304;
  public final static int recordButton = 2131165249;
  /**
   * Each lat constant is exactly 7 below its lon counterpart, from latdegree (2131165340) and
   * londegree (2131165347) through lathemisselection (2131165346) and lonhemisselection
   * (2131165353), since both seven-value runs follow the same order.
   */
  public final static int latdegree = 2131165340;
  public final static int autoFollowButton = 2131165248;
  public final static int left_arrow_button = 2131165259;
  public final static int lonminutelayout = 2131165348;
  public final static int payload_text = 2131165267;
  public final static int payload_edit_button = 2131165276;
  public final static int lathemisselection = 2131165346;
  public final static int cancel = 2131165327;
  public final static int appirater_rate_later_button = 2131165256;
  public final static int searchstring = 2131165362;
  public final static int appirater_cancel_button = 2131165257;
  public final static int appirater_rate_button = 2131165255;
  public final static int firstlist = 2131165269;
  public final static int enablevoiceprompts = 2131165317;
  
  public final static int bearingtocenter = 2131165321;
  public static final int right_arrow_button = 2131165260;
  public final static int save = 2131165326;
  public final static int backlitonallowed = 2131165320;
  public final static int buy_button = 2131165275;
  public final static int description = 2131165266;
  public final static int disableHome = 2131165192;
  public final static int exportto = 2131165313;
  public final static int firstline = 2131165335;
  public final static int footerPanel = 2131165253;
  public final static int latsecond = 2131165344;
  public final static int latsecondlayout = 2131165343;
  public final static int lonhemisselection = 2131165353;
  public final static int newroutepoint = 2131165358;
  /**
   * prev_button (2131165354) and next_button (2131165355) lead a run that continues through pan,
   * alongroutewaypoint, newroutepoint and saveroute to cancelcreation at 2131165360.
   */
  public final static int next_button = 2131165355;
  public final static int owned_items = 2131165277;
  public final static int pan = 2131165356;
  public final static int prev_button = 2131165354;
  public final static int refresh = 2131165263;
  public final static int secondlist = 2131165271;
  public final static int statsButton = 2131165378;
  public final static int topRight = 2131165361;

}
