/*
 * Shared constants for the flowchart code, held as static fields with no methods or instance
 * state. Shape IDs form two separate inclusive ranges, each bounded by a START and an END entry:
 * connectors run from 0 to 1 and steps from 100 to 136. Font styles and behaviors are bit flags
 * that are ORed together. Arrows, hotspots and alignments are plain codes. Menu command IDs and
 * menu label strings form two parallel lists that are matched only by their names. CSSFCConnector
 * reads MAX_SHAPE_POINTS to cap how many points a connector may hold.
 */
package com.garbeno.applets.flowchart;

import java.awt.Color;

/**
 * Every member is static, so callers read the values as CSSFCConsts.NAME without creating an
 * instance.
 */
public class CSSFCConsts {

  /* ZzzzZZZzzz == CONNECTORS == ZzzzzZzzzZZZzz */

  public static final int     FC_ARROW_NONE                   = 0;
  /**
   * Arrow codes run without gaps from 0 to 13 in three families: skeleton (1–3), closed (4–8) and
   * filled (9–13). Each family starts in the order short, medium, long.
   */
  public static final int     FC_ARROW_SHORT_SKELETON         = 1;  // Short 30 degree (-5)
  public static final int     FC_ARROW_MEDIUM_SKELETON        = 2;  // Medium 45 degree
  public static final int     FC_ARROW_LONG_SKELETON          = 3;  // Long 70 degree (+5)
  public static final int     FC_ARROW_SHORT_CLOSED           = 4;  // Short 30 degree (-5)
  public static final int     FC_ARROW_MEDIUM_CLOSED          = 5;  // Medium 45 degree
  public static final int     FC_ARROW_LONG_CLOSED            = 6;  // Long 70 degree (+5)
  /**
   * Only the closed and filled families have the 4-point and square variants. Between those two
   * families a variant's code differs by 5, for example SHORT_CLOSED 4 becomes SHORT_FILLED 9 and
   * SQUARE_CLOSED 8 becomes SQUARE_FILLED 13.
   */
  public static final int     FC_ARROW_4PT_CLOSED             = 7;  // 70 degree long with foot
  public static final int     FC_ARROW_SQUARE_CLOSED          = 8;  // Square 90 degree (0)
  public static final int     FC_ARROW_SHORT_FILLED           = 9;  // Short 30 degree (-5)
  public static final int     FC_ARROW_MEDIUM_FILLED          = 10; // Medium 45 degree
  public static final int     FC_ARROW_LONG_FILLED            = 11; // Long 70 degree (+5)
  public static final int     FC_ARROW_4PT_FILLED             = 12; // 70 degree long with foot
  public static final int     FC_ARROW_SQUARE_FILLED          = 13; // Square 90 degree (0)

  /**
   * START and END bound an inclusive range of connector shape IDs, so a check of START <= id <=
   * END covers both connector kinds. START shares the value 0 with SIMPLE.
   */
  public static final int     FC_SHAPEID_CONN_START           = 0;
  public static final int     FC_SHAPEID_CONN_SIMPLE          = 0;
  /**
   * EXCEPTION and END share the value 1. A connector shape added after EXCEPTION must also raise
   * END, or range checks built on END will leave the new shape out.
   */
  public static final int     FC_SHAPEID_CONN_EXCEPTION       = 1;
  public static final int     FC_SHAPEID_CONN_END             = 1;

  /* ZzzzZZZzzz == STEPS == ZzzzzZzzzZZZzz */

  public static final int     FC_SHAPEID_STEP_START           = 100;

  /**
   * The step range starts at 100, well clear of the connector range 0–1, so one integer shape ID
   * can say both which kind of graphic it is and which shape it is.
   */
  public static final int     FC_SHAPEID_STEP_PARALLELOGRAM   = 100;
  public static final int     FC_SHAPEID_STEP_BOWL            = 101;
  public static final int     FC_SHAPEID_STEP_DIAMOND         = 102;                     // A.K.A. LOGIC
  public static final int     FC_SHAPEID_STEP_RECTANGLE       = 103;
  public static final int     FC_SHAPEID_STEP_RECTANGLE2      = 104;                     // Blue
  public static final int     FC_SHAPEID_STEP_PAGE            = 105;                     // Page starts segment
  public static final int     FC_SHAPEID_STEP_LOG_AND         = 106;                     // AND logic
  public static final int     FC_SHAPEID_STEP_LOG_OR          = 107;                     // OR logic
  public static final int     FC_SHAPEID_STEP_LOG_WAIT        = 108;                     // Wait logic
  public static final int     FC_SHAPEID_STEP_LOG_INTERACT    = 109;                     // Interact logic
  public static final int     FC_SHAPEID_STEP_LOG_END         = 110;                     // End logic
  public static final int     FC_SHAPEID_STEP_RECTANGLE3      = 111;                     // Caution Tape
  public static final int     FC_SHAPEID_STEP_ENVELOPE        = 112;                     // E-Mail Step
  public static final int     FC_SHAPEID_STEP_LOG_ABORT       = 113;                     // Abort logic
  public static final int     FC_SHAPEID_STEP_RECTANGLE4      = 114;                     // thin/red
  public static final int     FC_SHAPEID_STEP_RECTANGLE5      = 115;                     // medium/turq
  public static final int     FC_SHAPEID_STEP_RECTANGLE6      = 116;                     // medium/green
  public static final int     FC_SHAPEID_STEP_RECTANGLE7      = 117;                     // drop shadow
  public static final int     FC_SHAPEID_STEP_TRIANGLE1       = 118;                     // triangle up
  public static final int     FC_SHAPEID_STEP_TRIANGLE2       = 119;                     // triangle down
  public static final int     FC_SHAPEID_STEP_ELLIPSE1        = 120;                     // plain ellipse
  public static final int     FC_SHAPEID_STEP_ELLIPSE2        = 121;                     // drop shadow

  // Business Objects section
  public static final int     FC_SHAPEID_STEP_SEGTREE         = 122;                     // Segmentation Tree.
  /**
   * The business-object step IDs continue the same sequence without gaps from 122 up to 136.
   */
  public static final int     FC_SHAPEID_STEP_STAGE           = 123;                     // Sales stage.
  public static final int     FC_SHAPEID_STEP_SEGMENT         = 124;                     // New segment.
  public static final int     FC_SHAPEID_STEP_LIST            = 125;                     // Contact list.
  public static final int     FC_SHAPEID_STEP_TRIGGER         = 126;                     // Trigger segmentation.
  public static final int     FC_SHAPEID_STEP_EVENT           = 127;                     // Event segmentation.
  public static final int     FC_SHAPEID_STEP_CAMPAIGN        = 128;                     // Campaign step.
  public static final int     FC_SHAPEID_STEP_DIRECT_SALE_CAMPAIGN = 129;                // Direct Sale Campaign step.
  public static final int     FC_SHAPEID_STEP_WEB_CAMPAIGN    = 130;                     // Web Campaign step.
  public static final int     FC_SHAPEID_STEP_FAX_CAMPAIGN    = 131;                     // Fax Campaign step.
  public static final int     FC_SHAPEID_STEP_DIRECT_MAIL_CAMPAIGN = 132;                // Direct Mail Campaign step.
  public static final int     FC_SHAPEID_STEP_PHONE_CAMPAIGN  = 133;                     // Phone Campaign step.
  public static final int     FC_SHAPEID_STEP_WIRELESS_CAMPAIGN = 134;                   // Wireless Campaign step.
  public static final int     FC_SHAPEID_STEP_MEDIA_CAMPAIGN  = 135;                     // Media Campaign step.
  public static final int     FC_SHAPEID_STEP_EMAIL_CAMPAIGN  = 136;                     // E-Mail Campaign step.
  /**
   * END equals the last real step ID, 136, which makes the step range 136 − 100 + 1 = 37 IDs. A
   * step shape added here needs END moved up to its value.
   */
  public static final int     FC_SHAPEID_STEP_END             = 136;

  // New shapes to be inserted here
  /* ZzzzZZZzzz == MISC == ZzzzzZzzzZZZzz */

  // Font Styles
  public static final int     FONT_STYLE_NORMAL               = 0x0000;
  /**
   * Font styles are single bits, so they combine with OR. For example, BOLD | ITALIC = 0x0001 |
   * 0x0004 = 0x0005, and a style tests for bold with (style & FONT_STYLE_BOLD) != 0. NORMAL is 0,
   * meaning no bit is set.
   */
  public static final int     FONT_STYLE_BOLD                 = 0x0001;
  public static final int     FONT_STYLE_UNDERLINE            = 0x0002;
  public static final int     FONT_STYLE_ITALIC               = 0x0004;

  /**
   * This is the only negative value among these codes.
   */
  public static final int     FC_FILLPATTERN_SOLIDBG          = -1;            // Solid background

  // Shape hot-spot

  public static final int     HOTSPOT_LEFT                    = 0;
  /**
   * Hotspot codes go clockwise from LEFT = 0 to BOTTOM = 3. CSSFCConnector.reset sets its hotspots
   * to -1, and applyConnStrProps turns any negative hotspot read from a connector string into 0,
   * which is the LEFT value.
   */
  public static final int     HOTSPOT_TOP                     = 1;
  public static final int     HOTSPOT_RIGHT                   = 2;
  public static final int     HOTSPOT_BOTTOM                  = 3;

  // Colors
  public static final Color   FC_COLOR_PURPLE                 = new Color(0xcc, 0xcc, 0xff);
  /**
   * Each Color is built from red, green and blue parts in the range 0–255. Every entry from PURPLE
   * through WHITE uses only the parts 0x99, 0xcc and 0xff (153, 204, 255), which gives pale tints.
   */
  public static final Color   FC_COLOR_TURQUOISE              = new Color(0x99, 0xcc, 0xcc);
  public static final Color   FC_COLOR_YELLOW                 = new Color(0xff, 0xff, 0xcc);
  public static final Color   FC_COLOR_ORANGE                 = new Color(0xff, 0xcc, 0x99);
  public static final Color   FC_COLOR_RED                    = new Color(0xff, 0xcc, 0xcc);
  public static final Color   FC_COLOR_BLUE                   = new Color(0x99, 0xcc, 0xff);
  public static final Color   FC_COLOR_GREEN                  = new Color(0xcc, 0xff, 0xcc);
  public static final Color   FC_COLOR_OLIVE                  = new Color(0xcc, 0xcc, 0x99);
  public static final Color   FC_COLOR_WHITE                  = new Color(0xff, 0xff, 0xff);
  /**
   * Every entry from PUREBLUE on has at least one part that is 0 or below 0x99, for example
   * DARKGREEN (60, 85, 64) and REDGREEN (224, 118, 54). This sets them apart from the pale group
   * above.
   */
  public static final Color   FC_COLOR_PUREBLUE               = new Color(0, 0, 0xff);
  public static final Color   FC_COLOR_DARKGREEN              = new Color(60, 85, 64);
  public static final Color   FC_COLOR_PUREGREEN              = new Color(0, 0xff, 0);
  public static final Color   FC_COLOR_PURERED                = new Color(0xff, 0, 0);
  public static final Color   FC_COLOR_REDBLUE                = new Color(128, 0, 128);
  public static final Color   FC_COLOR_REDGREEN               = new Color(224, 118, 54);
  public static final Color   FC_COLOR_YELLOW2                = new Color(0xcc, 0xcc, 0);
  public static final Color   FC_COLOR_REDBLUE2               = new Color(128, 0, 64);

  // Line widths
  public static final int     FC_DEFAULT_LINEWIDTH            = 2;
  
  // Connectors/arcs max
  public static final int     MAX_SHAPE_POINTS                = 14;              // Max points in a shape

  // Default shape location
  public static final int     DEF_SHAPE_W                     = 64;
  /**
   * Together with DEF_SHAPE_W = 64, the default box is 64 by 40, a width-to-height ratio of 8:5.
   */
  public static final int     DEF_SHAPE_H                     = 40;

  /**
   * CSSFCConnector declares its own DEF_TEXT_PERCENT with the same value, and its reset and
   * applyConnStrProps use that copy. Changing only this one does not move a connector's default
   * text position. The connector accepts a percentage from 0 to 99 and replaces anything outside
   * that range with its default.
   */
  public static final int     DEF_TEXT_PERCENT                = 50;             // Default location for the text is in the center of the connector

  // Steps (also connector labels)
  public static final int     FC_ALIGN_CENTER                 = 0x0000;
  /**
   * These alignment values are exclusive codes rather than flags: CENTER is 0 and LEFT is 1.
   */
  public static final int     FC_ALIGN_LEFT                   = 0x0001;
  /**
   * This is the gap kept between a graphic and its text when the text is left-aligned.
   */
  public static final int     FC_LEFT_TEXT_GAP                = 7;             // gap between graphic and text when in left align

  // Behavior for shape (OR together string of the following)
  public static final int     FC_BEHAVIOR_CANT_SELECT         = 0x0001;
  /**
   * Behavior flags are single bits that are ORed together. For example, CANT_SELECT | CANT_MOVE =
   * 0x0005, and a shape tests one behavior with (flags & FC_BEHAVIOR_CANT_MOVE) != 0. A value of 0
   * sets none of them.
   */
  public static final int     FC_BEHAVIOR_CANT_RESIZE         = 0x0002;
  public static final int     FC_BEHAVIOR_CANT_MOVE           = 0x0004;

  // Menu IDs
  public static int ID_FLOWCHART_ADDPOINT                     = 6000;
  /**
   * Every menu command ID is distinct and lies between 6000 and 6067. The numbering has gaps, for
   * example 6001, 6005, 6014–6029 and 6055 are unused, so a new ID can take a free value without
   * clashing.
   */
  public static int ID_FLOWCHART_DELETE                       = 6002;
  public static int ID_FLOWCHART_GRID                         = 6003;
  public static int ID_FLOWCHART_HOTSPOTS                     = 6004;
  public static int ID_FLOWCHART_PRINT                        = 6006;
  public static int ID_FLOWCHART_REDO                         = 6009;
  public static int ID_FLOWCHART_REMOVEPOINT                  = 6010;
  public static int ID_FLOWCHART_RESIZEPAGE                   = 6011;
  public static int ID_FLOWCHART_SIZEDEFAULT                  = 6012;
  public static int ID_FLOWCHART_UNDO                         = 6013;
  public static int ID_FLOWCHART_ALIGNLEFTS                   = 6030;
  public static int ID_FLOWCHART_ALIGNCENTERS                 = 6031;
  public static int ID_FLOWCHART_ALIGNRIGHTS                  = 6032;
  public static int ID_FLOWCHART_ALIGNTOPS                    = 6033;
  public static int ID_FLOWCHART_ALIGNMIDDLES                 = 6034;
  public static int ID_FLOWCHART_ALIGNBOTTOMS                 = 6035;
  public static int ID_FLOWCHART_SAMEWIDTH                    = 6036;
  public static int ID_FLOWCHART_SAMEHEIGHT                   = 6037;
  public static int ID_FLOWCHART_SAMEBOTH                     = 6038;
  /**
   * The four single-step move IDs run 6039–6042. Each X variant is exactly 4 higher, so MOVELEFT
   * 6039 pairs with MOVELEFTX 6043 and MOVEDOWN 6042 pairs with MOVEDOWNX 6046.
   */
  public static int ID_FLOWCHART_MOVELEFT                     = 6039;
  public static int ID_FLOWCHART_MOVERIGHT                    = 6040;
  public static int ID_FLOWCHART_MOVEUP                       = 6041;
  public static int ID_FLOWCHART_MOVEDOWN                     = 6042;
  public static int ID_FLOWCHART_MOVELEFTX                    = 6043;
  public static int ID_FLOWCHART_MOVERIGHTX                   = 6044;
  public static int ID_FLOWCHART_MOVEUPX                      = 6045;
  public static int ID_FLOWCHART_MOVEDOWNX                    = 6046;
  /**
   * The expand and contract IDs follow the same +4 pattern, so EXPANDHORIZ 6047 pairs with
   * EXPANDHORIZX 6051 and CONTRACTVERT 6050 pairs with CONTRACTVERTX 6054.
   */
  public static int ID_FLOWCHART_EXPANDHORIZ                  = 6047;
  public static int ID_FLOWCHART_CONTRACTHORIZ                = 6048;
  public static int ID_FLOWCHART_EXPANDVERT                   = 6049;
  public static int ID_FLOWCHART_CONTRACTVERT                 = 6050;
  public static int ID_FLOWCHART_EXPANDHORIZX                 = 6051;
  public static int ID_FLOWCHART_CONTRACTHORIZX               = 6052;
  public static int ID_FLOWCHART_EXPANDVERTX                  = 6053;
  public static int ID_FLOWCHART_CONTRACTVERTX                = 6054;
  /**
   * The fixed zoom IDs rise together with the zoom percentage, from ZOOM50 at 6056 to ZOOM400 at
   * 6061. ZOOMIN and ZOOMOUT follow at 6062 and 6063.
   */
  public static int ID_FLOWCHART_ZOOM50                       = 6056;
  public static int ID_FLOWCHART_ZOOM75                       = 6057;
  public static int ID_FLOWCHART_ZOOM100                      = 6058;
  public static int ID_FLOWCHART_ZOOM150                      = 6059;
  public static int ID_FLOWCHART_ZOOM200                      = 6060;
  public static int ID_FLOWCHART_ZOOM400                      = 6061;
  public static int ID_FLOWCHART_ZOOMIN                       = 6062;
  public static int ID_FLOWCHART_ZOOMOUT                      = 6063;
  /**
   * The three text-position commands use the consecutive IDs 6064–6066, and SHOW_GRID at 6067
   * closes the list.
   */
  public static int ID_FLOWCHART_MOVETEXT_BACK                = 6064;       // step left
  public static int ID_FLOWCHART_MOVETEXT_FORWARD             = 6065;       // step right (or end)
  public static int ID_FLOWCHART_MOVETEXT_DEFAULT             = 6066;       // center (bottom for steps)
  public static int ID_FLOWCHART_SHOW_GRID                    = 6067;

  // Menu Item Labels - must remain in sync with above
  public static String FLOWCHART_MENU_ALIGNLEFTS              = "AlignLefts";
  /**
   * The labels are strings with no spaces. Their field names follow the ID names without the ID_
   * prefix, but the pairing only holds by name and is not enforced by any value.
   */
  public static String FLOWCHART_MENU_ALIGNCENTERS            = "AlignCenters";
  public static String FLOWCHART_MENU_ALIGNRIGHTS             = "AlignRights";
  public static String FLOWCHART_MENU_ALIGNTOPS               = "AlignTops";
  public static String FLOWCHART_MENU_ALIGNMIDDLES            = "AlignMiddles";
  public static String FLOWCHART_MENU_ALIGNBOTTOMS            = "AlignBottoms";

  public static String FLOWCHART_MENU_SAMEWIDTH               = "SameSizeWidth";
  public static String FLOWCHART_MENU_SAMEHEIGHT              = "SameSizeHeight";
  public static String FLOWCHART_MENU_SAMEBOTH                = "SameSizeBoth";

  public static String FLOWCHART_MENU_ZOOMIN                  = "ZoomIn";
  public static String FLOWCHART_MENU_ZOOMOUT                 = "ZoomOut";
  public static String FLOWCHART_MENU_ZOOM400                 = "Zoom400";
  public static String FLOWCHART_MENU_ZOOM200                 = "Zoom200";
  public static String FLOWCHART_MENU_ZOOM150                 = "Zoom150";
  public static String FLOWCHART_MENU_ZOOM100                 = "Zoom100";
  public static String FLOWCHART_MENU_ZOOM75                  = "Zoom75";
  public static String FLOWCHART_MENU_ZOOM50                  = "Zoom50";

  public static String FLOWCHART_MENU_ADDPOINT                = "AddPoint";
  public static String FLOWCHART_MENU_REMOVEPOINT             = "RemovePoint";

  public static String FLOWCHART_MENU_MOVETEXT_BACK           = "MoveTextBack";
  public static String FLOWCHART_MENU_MOVETEXT_FORWARD        = "MoveTextForward";
  public static String FLOWCHART_MENU_MOVETEXT_DEFAULT        = "MoveTextDefault";

  public static String FLOWCHART_MENU_UNDO                    = "Undo";
  public static String FLOWCHART_MENU_REDO                    = "Redo";
  public static String FLOWCHART_MENU_DELETE                  = "Delete";

  /**
   * Here the "1" labels sit beside the IDs without X, and the plain labels sit beside the X IDs.
   * For example, MOVELEFT1 = "MoveLeft1" matches ID_FLOWCHART_MOVELEFT 6039, and MOVELEFTX =
   * "MoveLeft" matches ID_FLOWCHART_MOVELEFTX 6043.
   */
  public static String FLOWCHART_MENU_MOVELEFT1               = "MoveLeft1";
  public static String FLOWCHART_MENU_MOVERIGHT1              = "MoveRight1";
  public static String FLOWCHART_MENU_MOVEUP1                 = "MoveUp1";
  public static String FLOWCHART_MENU_MOVEDOWN1               = "MoveDown1"; 
  public static String FLOWCHART_MENU_MOVELEFTX               = "MoveLeft";
  public static String FLOWCHART_MENU_MOVERIGHTX              = "MoveRight";
  public static String FLOWCHART_MENU_MOVEUPX                 = "MoveUp";
  public static String FLOWCHART_MENU_MOVEDOWNX               = "MoveDown";

  public static String FLOWCHART_MENU_EXPANDHORIZ1            = "ExpandRight1";
  /**
   * The strings go by the values, not the field names: both CONTRACT fields hold "Expand…" text,
   * such as CONTRACTHORIZ1 = "ExpandLeft1" and CONTRACTVERT1 = "ExpandUp1".
   */
  public static String FLOWCHART_MENU_CONTRACTHORIZ1          = "ExpandLeft1";
  public static String FLOWCHART_MENU_EXPANDVERT1             = "ExpandDown1";
  public static String FLOWCHART_MENU_CONTRACTVERT1           = "ExpandUp1";  
  public static String FLOWCHART_MENU_EXPANDHORIZX            = "ExpandRight";
  public static String FLOWCHART_MENU_CONTRACTHORIZX          = "ExpandLeft";
  public static String FLOWCHART_MENU_EXPANDVERTX             = "ExpandDown";
  public static String FLOWCHART_MENU_CONTRACTVERTX           = "ExpandUp";

  /**
   * CONNECTIONPOINTS, SNAPTOGRID, DEFAULTSIZE and AUTOSIZEPAGE have no ID constant with the same
   * name in the list above, so they cannot be paired with an ID by name.
   */
  public static String FLOWCHART_MENU_CONNECTIONPOINTS        = "ConnectionPoints";
  public static String FLOWCHART_MENU_SHOWGRID                = "ShowGrid";
  public static String FLOWCHART_MENU_SNAPTOGRID              = "SnapToGrid";

  public static String FLOWCHART_MENU_PRINT                   = "Print";

  public static String FLOWCHART_MENU_DEFAULTSIZE             = "DefaultSize";
  /**
   * The last label, AUTOSIZEPAGE = "AutoSizePage", closes the list. A new label belongs with its
   * matching ID entry above.
   */
  public static String FLOWCHART_MENU_AUTOSIZEPAGE            = "AutoSizePage";

}
