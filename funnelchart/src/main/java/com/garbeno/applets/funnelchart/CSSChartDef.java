/*
 * Holds a chart's definition and its aggregated data as two property sets, and answers chart
 * questions from them: which aggregate function applies, what a category and series cell is worth,
 * what its balloon text says, and how titles change when the user picks another axis field, period
 * or function. Pick lists are flattened arrays of pairs, with the internal value in the even slot
 * and its display text in the odd slot; the translation helpers map between the two. PickXAxis and
 * PickYAxis write new settings into the definition, then call UpdateMFTitles to rebuild the axis
 * titles and the chart title. UpdateDataArrays must run before GetDataValue or GetBalloonText,
 * because both index the arrays it fills.
 */
package com.garbeno.applets.funnelchart;

import com.garbeno.common.shared.CSSHashtable;
import com.garbeno.common.shared.CSSInvokeMethodUtility;
import com.garbeno.common.shared.CSSPropertySetEx;
import com.garbeno.common.shared.CSSStringRef;

import java.util.Arrays;
import java.util.Vector;

public class CSSChartDef  {	
    public static final String CHTYPE_DEFINITION = "ChartDefinition";
    public static final String CHPROP_ARR_ACTIVEFIELDS = "ActiveFieldsArray";
    public static final String CHPROP_ARR_BARCOLORS = "BarColorsArray";
    public static final String CHPROP_ARR_FUNCTIONS = "FunctionsArray";
    /**
     * Property names ending in '?' hold flags that Bool2Str writes as "1" for true and the empty
     * string for false. Readers such as IsInvertXZ and UseDynamicColors treat any non-empty value
     * as true.
     */
    public static final String CHPROP_B_DYNAMICCOLORS = "DynamicColors?";

    public static final String CHPROP_B_INVERTXZ = "InvertXZ?";
    public static final String CHPROP_B_MULTIDATAPT = "MultiDataPoint?";
    public static final String CHPROP_B_SELECTIONBASED = "SelectionBased?";
    public static final String CHPROP_CANTDISPLAYTEXT = "CantDisplayText";
    public static final String CHPROP_CLR_BACKGROUND = "BackgroundColor";
    public static final String CHPROP_CLR_LEGENDTEXT = "LegendTextColor";
    public static final String CHPROP_CLR_PLOT = "PlotColor";
    public static final String CHPROP_CLR_TITLE = "TitleColor";
    public static final String CHPROP_FLD_CATEGORY = "CategoryField";
    public static final String CHPROP_FLD_DATAPOINT = "DataPointField";
    public static final String CHPROP_FLD_DATAPOINT2 = "DataPoint2Field";
    public static final String CHPROP_FLD_MVGCATEGORY = "MvgCategoryField";
    public static final String CHPROP_FLD_SERIES = "SeriesField";
    public static final String CHPROP_FLD_WTAVG = "WtAverageField";
    public static final String CHPROP_FLD_WTAVG2 = "WtAverage2Field";
    public static final String CHPROP_FONT = "Font";
    public static final String CHPROP_FUNCTION = "Function";
    public static final String CHPROP_FUNCTION2 = "Function2";
    public static final String CHPROP_PERIOD = "Period";
    public static final String CHPROP_TITLE = "Title";
    public static final String CHPROP_TYPE = "Type";
    public static final String CHPROP_XARR_PICKFUNCTIONS = "PickFunctionsXArray";
    public static final String CHPROP_XARR_PICKPERIODS = "PickPeriodsXArray";
    public static final String CHPROP_XARR_PICKTYPES = "PickTypesXArray";
    public static final String CHPROP_XARR_XAXISFIELDS = "XAxisFieldsXArray";
    public static final String CHPROP_XARR_YAXISFIELDS = "YAxisFieldsXArray";
    public static final String CHPROP_XARR_ZAXISFIELDS = "ZAxisFieldsXArray";
    public static final String CHTYPE_AXIS = "Axis";
    public static final String CHVALUE_X = "X";
    public static final String CHVALUE_Y = "Y";
    public static final String CHVALUE_Y2 = "Y2";
    public static final String CHVALUE_Z = "Z";
    /**
     * Child indexes of the axis property sets inside m_defn, as used by m_defn.getChild throughout
     * this class.
     */
    public static final int CHIDX_AXIS_X = 0;
    public static final int CHIDX_AXIS_Y = 1;
    public static final int CHIDX_AXIS_Y2 = 2;
    public static final int CHIDX_AXIS_Z = 3;
    public static final String CHPROP_AXIS_ARR_LOV = "ListOfValuesArray";
    public static final String CHPROP_AXIS_B_HISTOGRAM = "Histogram?";
    public static final String CHPROP_AXIS_B_LOV = "ListOfValues?";
    public static final String CHPROP_AXIS_B_SHOWLEGEND = "ShowLegend?";
    public static final String CHPROP_AXIS_B_VERTICAL = "VerticalText?";
    public static final String CHPROP_AXIS_CLR_TITLE = "TitleColor";
    public static final String CHPROP_AXIS_CLR_LABEL = "LabelColor";
    public static final String CHPROP_AXIS_CLR_GRID = "GridColor";
    public static final String CHPROP_AXIS_D_LOGBASE = "LogBase";
    public static final String CHPROP_AXIS_D_MAX = "Maximum";
    public static final String CHPROP_AXIS_D_MIN = "Minimum";
    public static final String CHPROP_AXIS_DISPLAYFORMAT = "DisplayFormat";
    public static final String CHPROP_AXIS_FLD_SORT = "SortField";
    public static final String CHPROP_AXIS_GRIDLINESTYLE = "GridLineStyle";
    public static final String CHPROP_AXIS_I_GRIDLINEWIDTH = "GridLineWidth";
    public static final String CHPROP_AXIS_I_NUMDIVISIONS = "NumDivisions";
    public static final String CHPROP_AXIS_SORT = "Sort";
    public static final String CHPROP_AXIS_TITLE = "Title";
    public static final String CHTYPE_GRAPHIC = "Graphic";
    public static final String CHPROP_GFC_COLOR = "Color";
    public static final String CHPROP_GFC_COORDS = "Coordinates";
    public static final String CHPROP_GFC_LINESTYLE = "LineStyle";
    public static final String CHPROP_GFC_I_LINEWIDTH = "LineWidth";
    public static final String CHPROP_GFC_TEXT = "Text";
    public static final String CHPROP_GFC_TYPE = "Type";
    public static final String CHTYPE_DATA = "ChartData";
    public static final String CHDATA_ARR_CATS = "CategoriesArray";
    public static final String CHDATA_ARR_CATS_FMT = "FormattedCategoriesArray";
    public static final String CHDATA_ARR_LONGPERIODS = "LongPeriodsArray";
    public static final String CHDATA_ARR_SERIES = "SeriesArray";
    public static final String CHDATA_ARR_SERIES_FMT = "FormattedSeriesArray";
    public static final String CHDATA_DTYPE_CAT = "wDataTypeCategory";
    public static final String CHDATA_DTYPE_DATAPT = "wDataTypeDataPoint";
    public static final String CHDATA_DTYPE_DATAPT2 = "wDataTypeDataPoint2";
    public static final String CHDATA_DTYPE_SERIES = "wDataTypeSeries";
    public static final String CHTYPE_CATEGORY = "Cat";
    public static final String CHTYPE_SERIES = "Ser";
    /**
     * Property names read from each series node under a category node in m_pData: the count (C),
     * the summed data points (DP and DP2) and the weights (W and W2) used by GetDataValue.
     */
    public static final String CHDATA_COUNT = "C";
    public static final String CHDATA_DATAPT = "DP";
    public static final String CHDATA_DATAPT2 = "DP2";

    public static final String CHDATA_WTAVG = "W";
    public static final String CHDATA_WTAVG2 = "W2";

    public static final String CHPROP_FNL_ARR_LEGENDTEXT = "LegendTextArray";

    public static final String CHPROP_FNL_B_PHASES = "Phases?";
    public static final String CHDATA_FNL_ARR_QUOTAS = "QuotasArray";
    public static final String CHDATA_FNL_ARR_UNITQUOTAS = "UnitQuotasArray";
    public static final String CHDATA_FNL_CURRMETHOD = "CurrentMethod";
    
    /**
     * Aggregate function codes compared in GetDataValue. GetFunction itself only ever yields COUNT
     * or SUM.
     */
    public static final int CH_FUNCTION_COUNT = 0;
    public static final int CH_FUNCTION_SUM = 1;
    public static final int CH_FUNCTION_AVG = 2;
    public static final int CH_FUNCTION_PLOT = 3;
    public static final int CH_FUNCTION_WEIGHTAVG = 4;
    

    public static final int IDS_UDF_CHART_PVAL_COUNT = 27917;
    public static final int IDS_UDF_CHART_PVAL_SUM = 27945;
    public static final int IDS_UDF_CHART_PVAL_AVERAGE = 27908;
    public static final int IDS_UDF_CHART_PVAL_PLOT = 27937;
    public static final int IDS_UDF_CHART_PVAL_WEIGHTAVG = 27951;
    public static final int IDS_UDF_CHART_PVAL_COMBO = 27916;
    /**
     * The function name that GetFunction maps to CH_FUNCTION_COUNT, alongside an empty Function
     * property.
     */
    public static final String CH_PVAL_COUNT = "Count";



    /**
     * Slot of the display text for pair number i in a flattened pick array, i.e. 2i+1. For i = 2
     * this gives 5.
     */
    public static final int GET_XLATE(int i) { 
        return 2*(i+1)-1;
    }
    /**
     * Slot of the internal value for pair number i, i.e. 2i. For i = 2 this gives 4, the slot just
     * before GET_XLATE(2).
     */
    public static final int GET_UNXLATE(int i) {
        return 2*(i+1)-2;
    }
    

    

    /**
     * Chart definition. It holds the string properties named above, and its children at the
     * CHIDX_AXIS_* indexes hold per-axis settings such as titles.
     */
    public CSSPropertySetEx m_defn = new CSSPropertySetEx(); 
    
    /**
     * Chart data. It holds array properties such as CategoriesArray, and one child per category
     * whose value is the category name; each category child has series children whose value is the
     * series name.
     */
    public CSSPropertySetEx m_pData = new CSSPropertySetEx(); 

    /**
     * Parsed from m_pData by UpdateDataArrays; they stay null until it finds non-empty arrays.
     * GetDataValue and GetBalloonText index these by category and series number.
     */
    public String[] m_arrCats;
    public String[] m_arrSeries; 
    
    /**	Accepts a boolean and returns a parsable String of that boolean. */
    public String Bool2Str(boolean b)
    {
        return (b ? "1" :"");
    }
    
    /**
     * Returns true and changes no state. The pick methods call it after changing the category or
     * data point field.
     */
    public boolean ClearData()
    {
        return true;
    }

    /**	Accepts a double and returns a parsable String of that double. */
    public String Dbl2Str(double dbl) {
        return Double.toString(dbl); 
    }
    
    /**
     * Applies no formatting of its own; it yields the same text as Dbl2Str.
     */
    public String Dbl2FormattedStr(double value)
    {

        return Dbl2Str(value);
    }	

    public boolean IsInvertXZ()
    {
        String value = "";
        // HaveProperty never returns null, so the length check is what guards IsStrTrue, which
        // reads the first character.
        String sVal = HaveProperty(CHPROP_B_INVERTXZ);
        if (sVal != null) 
            return (sVal.length() != 0 && IsStrTrue(sVal));
        return false;
    }

    public boolean IsMultiDataPt()
    {
        String value = "";
        // Reads m_defn directly, so a missing property comes back as null and needs its own null
        // check.
        String property = m_defn.getProperty(CSSChartDef.CHPROP_B_MULTIDATAPT);
        if (property != null) 
            return (property.length() != 0 && IsStrTrue(property));
        return false;

    }

    /**
     * Returns the list-of-values label for the integer part of dVal when the Y (or Y2) axis has
     * its list-of-values flag on and a matching entry exists. Otherwise it returns the plain
     * Double.toString text. The bUseFormat argument does not change the result.
     */
    public String FormatYAxisData(double dVal, boolean bY2, boolean bUseFormat)
    {
        String strF = "";
        String strFormat = "";
        CSSStringRef strVal = new CSSStringRef("");
        String strDataType = "";
        String szData = "";
        // Picks the Y2 axis child for the second data point, and the Y axis child otherwise.
        CSSPropertySetEx pAxis = m_defn.getChild(bY2 ? CHIDX_AXIS_Y2 : CHIDX_AXIS_Y);
        strF = pAxis.getProperty(CHPROP_AXIS_DISPLAYFORMAT);
        if (GetFunction(bY2) !=  CH_FUNCTION_COUNT) {
            strDataType = (bY2 ? CHDATA_DTYPE_DATAPT2 : CHDATA_DTYPE_DATAPT);
            m_pData.getProperty(strDataType);
        }
        // The (int) cast truncates, so 2.9 looks up the list-of-values entry for "2".
        String szLOV = pAxis.getProperty(CHPROP_AXIS_B_LOV);
        if (szLOV != null && szLOV.length() != 0 && IsStrTrue(szLOV) && 
            GetLovString(pAxis, (int)dVal, strVal))
            szData = strVal.getValue();
        else		
            szData = Dbl2Str(dVal);				
        return szData;
    }
    /**
     * Length cap for balloon text. GetBalloonText leaves its output untouched when the parts plus
     * 64 would reach this size.
     */
    public static int CBUF_SIZE = 1024;


    /**
     * Applies a user pick from the X axis list, where sz is display text. With a period chart the
     * pick chooses a period; otherwise it swaps the X and Z fields or selects a new category
     * field. Titles are then rebuilt, with -1 so that UpdateMFTitles leaves the Y title alone.
     */
    public void PickXAxis(String sz)
    {
        String  str = "";
        new CSSInvokeMethodUtility();
        // Starts as sz, so if the pick-periods array has no display text equal to sz, the raw pick
        // becomes the new period.
        CSSStringRef szNewPeriod = new CSSStringRef(sz);
        String [] arrX = new String[0]; 
        CSSStringRef szy = new CSSStringRef(sz);
        if (HaveProperty(CHPROP_PERIOD).length() != 0) {
            str = HaveProperty(CHPROP_XARR_PICKPERIODS);
            if (str.length() != 0) {
                arrX = CSSInvokeMethodUtility.stringToArray(str);
                GetStrUnxlated(new Vector(Arrays.asList(arrX)), sz, szNewPeriod);
            }
            m_defn.setProperty(CHPROP_PERIOD, szNewPeriod.getValue());
            // Marks the data set as needing the newly chosen period.
            m_pData.setProperty("NewPeriod", Bool2Str(true));
        }
        else {
            str = HaveProperty(CHPROP_XARR_XAXISFIELDS);
            if (str.length() != 0) {
                arrX = CSSInvokeMethodUtility.stringToArray(str);
            }
            // A single pair means only one alternative field. Picking its display text (slot 1)
            // restores the normal orientation, and any other pick inverts X and Z.
            if (arrX.length == 2) {
                boolean bInv = (arrX[GET_XLATE(0)].compareTo(sz) != 0);
                m_defn.setProperty(CHPROP_B_INVERTXZ, Bool2Str(bInv));
            }

            else if (arrX.length > 2) {
                // Maps the display text back to its field name in the even slot. If nothing
                // matches, szy keeps sz.
                GetStrUnxlated(new Vector(Arrays.asList(arrX)), sz, szy);
                m_defn.setProperty(CHPROP_FLD_CATEGORY, szy.getValue());
                CSSPropertySetEx pAxis = m_defn.getChild(CHIDX_AXIS_X);
                // The X axis sort field follows the new category, but only when a sort field was
                // already set.
                if (pAxis.getProperty(CHPROP_AXIS_FLD_SORT) != null && pAxis.getProperty(CHPROP_AXIS_FLD_SORT).length() != 0) 
                    pAxis.setProperty(CHPROP_AXIS_FLD_SORT, szy.getValue());
                ClearData();
            }
        }
        UpdateMFTitles(-1);
    }

    /**
     * Applies pick number nPickList from the Y axis list. With one Y field the pick only changes
     * the function. With several Y fields it also sets the function from FunctionsArray at index
     * nPickList, then may switch the data point field to the Y field in that pick's even slot. The
     * Y axis title is then set from the odd slot of the pick-functions pair unless the chart is
     * multi data point.
     */
    public void PickYAxis(int nPickList)
    {
        String szX = "";
        String str = "";
        new CSSInvokeMethodUtility();
        String szPick = "";
        CSSPropertySetEx pAxis = null;
        String [] arrY = null;
        String szyTitle = "";
        
        String [] arrFx = new String[0];
        
        
        str = HaveProperty(CHPROP_XARR_PICKFUNCTIONS);
        if (str.length() != 0)  {
            arrFx = CSSInvokeMethodUtility.stringToArray(str);
        }
        str = HaveProperty(CHPROP_XARR_YAXISFIELDS);
        if (str.length() != 0) {
            arrY = CSSInvokeMethodUtility.stringToArray(str);
        }

        // With a single Y field the pick is a function: the even slot of its pick-functions pair.
        if (! IsMultiYFields()) {
            if (arrFx.length > GET_UNXLATE(nPickList))
                m_defn.setProperty(CHPROP_FUNCTION, arrFx[GET_UNXLATE(nPickList)]);
        }
        else {
            // arrY is non-null here, because IsMultiYFields only returns true after parsing a
            // non-empty Y fields property into more than two entries.
            boolean bY2 = false;
            // A pick past the Y fields array, or a SetFunction index outside FunctionsArray, stops
            // the method before any title is updated.
            if (GET_UNXLATE(nPickList) >= arrY.length || !SetFunction(nPickList, bY2))
                return;
            int nFx = GetFunction(bY2);

            // Same field: data is only cleared for functions above AVG. New field: the field is
            // switched only when the function is not a plain count, because counts do not depend
            // on which field is summed.
            String szDP = m_defn.getProperty(CHPROP_FLD_DATAPOINT);
            String szCurrDP = arrY[GET_UNXLATE(nPickList)];

            if (szDP.equals(szCurrDP)) 
            {
                if (nFx > CH_FUNCTION_AVG) {
                    ClearData();
                }
            }
            else if (nFx != CH_FUNCTION_COUNT) 
            {
                m_defn.setProperty(CHPROP_FLD_DATAPOINT, szCurrDP);
                ClearData();
            }

        }
        str = HaveProperty(CHPROP_B_MULTIDATAPT);  
        pAxis = m_defn.getChild(CHIDX_AXIS_Y);
        // The odd slot holds the pick's display text. For pick 1 that is arrFx[3], the title
        // candidate, which is applied only when the title is non-empty.
        if (arrFx.length > GET_XLATE(nPickList))
            szyTitle = arrFx[GET_XLATE(nPickList)];
        if ((str.length() == 0  || !IsStrTrue(str)) 
            && (arrFx.length > GET_XLATE(nPickList) && szyTitle.length() != 0))
            pAxis.setProperty(CHPROP_AXIS_TITLE, arrFx[GET_XLATE(nPickList)]);	
        UpdateMFTitles(nPickList);
    }

    /**
     * Reads a definition property and returns the empty string in place of null. Callers can
     * therefore test length() without a null check.
     */
    public String HaveProperty(String sz)
    {
        String f = "";
        String strValue = m_defn.getProperty(sz);
        return strValue != null ? strValue : "";
    }

    /**	Accepts an integer and returns a parsable String of that integer. */
    public String Int2Str(int iVal) {
        return Integer.toString(iVal);		
    }


    /**
     * Any non-empty chart Type marks a combo chart. In GetBalloonText and UpdateMFTitles this
     * routes series 0 to the Y2 axis and fills %3 from the Y2 title.
     */
    public boolean IsCombo() {
        String z = "";
        String strProp =  HaveProperty(CHPROP_TYPE);;
        if (strProp.length() == 0) 
            return false;
        else 
            return true;
    }

    /*----------------------- Axis Properties ----------------------*/
    
    public boolean IsMultiYFields()
    {
        new CSSInvokeMethodUtility();
        String f = "";
        String [] arrY = null;
        String strProp = "";
        strProp =	HaveProperty(CHPROP_XARR_YAXISFIELDS);
        if (strProp.length() == 0) 
            return false;
        arrY = CSSInvokeMethodUtility.stringToArray(strProp);
        if (arrY.length > 2)
            return true;
        else 
            return false;
    }

    /**
     * Always false, so no pie-specific handling happens through this class.
     */
    public boolean IsPie()
    {
        return false; 
    }

    public boolean IsStacked()
    {
        return false; 
    }

    /**
     * Scans from the end and matches with exact, case-sensitive comparison. It expects every
     * element of v to be a String.
     */
    public boolean IsStrInArray(String sz, Vector v)
    {
        for (int i = v.size() - 1; i >= 0; --i) {
            if (sz.compareTo((String) v.elementAt(i)) == 0) 
                return true;
        }
        return false;
    }

    
    /** Returns whether a String is "on" or not
     */
    public boolean IsStrTrue(String strValue ) 
    {
        if (strValue.charAt(0) != '\0')
            return true;
        return false;
    }

    /**
     * Finds the category node in m_pData whose value equals the name at m_arrCats[nCategory], then
     * the series node under it named m_arrSeries[nSeries], and aggregates that node with the
     * current function. Negative or out-of-range indexes, an unknown category or an unknown series
     * all give 0.0.
     */
    public double GetDataValue(int nCategory, int nSeries, boolean bY2)
    {
        int nIndex = 0;
        Object data = null;
        CSSPropertySetEx pSeries = null;
        String szCategory = "";
        if ((nCategory < 0) || (nSeries < 0)) 
            return 0.0;
        if ((nCategory >= m_arrCats.length) || (nSeries >= m_arrSeries.length)) 
            return 0.0;
        CSSPropertySetEx pCat = null;

        // Nodes with a null value, or a null category name, are skipped rather than compared.
        for (nIndex = 0; nIndex < m_pData.getChildCount(null); nIndex++) {
            pCat = m_pData.getChild(nIndex);
            szCategory = pCat.getValue();
            if (szCategory == null || m_arrCats[nCategory] == null) {
            } else if (szCategory.compareTo(m_arrCats[nCategory]) ==  0) break;
        }
        // The loop ran to the end without a break, so no node has this category.
        if (nIndex == m_pData.getChildCount(null)) 
            return 0.0;

        int nChildCount = pCat.getChildCount(null);
        for (int i = 0; i < nChildCount; i++) { 
            pSeries = pCat.getChild(i);
            szCategory = pSeries.getValue();
            if (szCategory != null && szCategory.equals(m_arrSeries[nSeries])) {	
                return GetDataValue(pSeries, GetFunction(bY2), bY2);
            }
        }
        return 0.0; // have no series node for this cat.
    }


    /**
     * Aggregates one series node. COUNT returns C. SUM and PLOT return DP (or DP2 for Y2) as
     * stored. AVG divides it by C, and WEIGHTAVG divides it by W (or W2). For example, DP "30"
     * with C "4" under AVG gives 7.5. An absent value, a count below 1 or a zero weight yields
     * 0.0.
     */
    public double GetDataValue(CSSPropertySetEx pSeries, int nFunction, boolean bY2)
    {
        String value = "";
        if (nFunction == CH_FUNCTION_COUNT) {
            value =  pSeries.getProperty(CHDATA_COUNT);
            if (value == null || value.length() == 0) 
                return 0.0;
            else 
                return Str2Int(value);
        }
        double dVal = 0.0;

        double dValue = 0.0;

        value = pSeries.getProperty((bY2) ? (CHDATA_DATAPT2) : (CHDATA_DATAPT));
        if (value == null || value.length() == 0) 
            return 0.0;
        dVal = Str2Dbl(value);
        if (nFunction == CH_FUNCTION_AVG) {
            value =  pSeries.getProperty(CHDATA_COUNT);
            // The assignment inside the condition runs only when the count text is non-empty, and
            // it stores the count for the division below.
            if (value == null || value.length() == 0 || (dValue = Str2Int(value)) < 1) {
                dVal = 0.0;
            }
            else	
                dVal /= dValue;
        }
        else if (nFunction == CH_FUNCTION_WEIGHTAVG) {
            value = pSeries.getProperty((bY2) ? (CHDATA_WTAVG2) : (CHDATA_WTAVG));
            if (value == null || value.length() == 0 || (dValue = Str2Dbl(value)) == 0) {
                dVal = 0.0;	
            }
            else	
                dVal /= dValue;
        }

        return dVal;
    }

    /**
     * Only two results: COUNT when the Function (or Function2) property is empty or equal to
     * "Count", and SUM for any other name.
     */
    public int GetFunction(boolean bY2)
    {
        String strF = "";
        String strF2 = HaveProperty((bY2) ? CHPROP_FUNCTION2 : CHPROP_FUNCTION);
        if ((strF2 == null) || (strF2.length() == 0) || 
            (strF2.equals(CH_PVAL_COUNT))) 
            return CH_FUNCTION_COUNT;
        else
            return CH_FUNCTION_SUM;
    }

    /**
     * The list-of-values array pairs a label in the even slot with its value in the odd slot. For
     * ["Low","1","High","2"] with nVal 2 this sets strLOV to "High" and returns true. No match
     * returns false and leaves strLOV unchanged.
     */
    public boolean GetLovString(CSSPropertySetEx propertySet, int nVal, CSSStringRef strLOV)
    {
        String [] arrLOVs = null;
        new CSSInvokeMethodUtility();
        String szIndex = "";
        String str = propertySet.getProperty(CHPROP_AXIS_ARR_LOV );
        if (str != null && str.length() != 0) {
            arrLOVs = CSSInvokeMethodUtility.stringToArray(str);
        }
        szIndex = Int2Str(nVal);
        for (int i = 1; i < arrLOVs.length; i+= 2) {
            if (szIndex.compareTo( arrLOVs[i]) == 0) { 
                strLOV.setValue(arrLOVs[i - 1]);
                return true;
            }
        }
        return false;
    }	


    /**
     * Maps an internal value (even slot) to its display text (odd slot). With no match it passes
     * the input through, so the return value is 1 in both cases and gives no signal of a miss.
     */
    public  int GetStrXlation(Vector pvString, String szxX, CSSStringRef szUxX)
    {
        for (int i = 1; i < pvString.size(); i += 2) {
            if (((String)pvString.elementAt(i-1)).compareTo(szxX) ==0) {
                szUxX.setValue((String)pvString.elementAt(i));
                return 1;
            }
        }
        szUxX.setValue(szxX);
        return 1;
    }

    /**
     * The reverse of GetStrXlation: matches display text in the odd slot and yields the internal
     * value before it. Returns 0 and leaves szxX untouched when nothing matches.
     */
    public int GetStrUnxlated(Vector pvString, String szUxX, CSSStringRef szxX)
    {
        for (int i = 1; i < pvString.size(); i += 2) {
            if (((String)pvString.elementAt(i)).compareTo(szUxX) ==0) {
                szxX.setValue((String)pvString.elementAt(i-1));
                return 1;
            }
        }
        return 0;
    }

    /**
     * Builds tooltip text for one cell: category line, series line, then the value, each prefixed
     * with its axis title when that title is non-empty. For category "Q1" with X title "Quarter",
     * series "East" with an empty Z title, and value 12.0 with an empty Y title, the result is
     * "Quarter: Q1\nEast\n12.0". An out-of-range category or series returns early and leaves
     * szBalloon as it was.
     */
    public void GetBalloonText(int nCat, int nSeries, CSSStringRef szBalloon)
    {
        boolean bY2 = false;
        String szTemp = "";
        String szTitle = "";
        String szPeriod = "";
        String szCat = "";
        String szData = "";
        String szSeries = "";
        
        CSSPropertySetEx pChild1 = null;
        String strLong = "";
        CSSInvokeMethodUtility util;
        util = new CSSInvokeMethodUtility();
        String data = ""; 
        String [] fmtSeries= null;
        String [] longSeries = null;
        // In a combo chart the series number selects the axis instead: series 0 is the Y2 value
        // and any other is Y. Both then read series slot 0.
        if (IsCombo()) {
            if (nSeries == 0) 
                bY2 = true;  
            nSeries = 0;
        }
        if (nCat < 0 || nCat >= m_arrCats.length) {
            return;
        }	
        szCat = m_arrCats[nCat];	
        szTitle = HaveProperty(CHPROP_PERIOD);
        // Without a period, or with an empty category name, the formatted category text is shown.
        // Otherwise the long period name for that slot replaces the short one.
        if (szTitle != null && (szTitle.length() == 0 || szCat.length() == 0)) {
            // look at formatted cats
            data = m_pData.getProperty(CHDATA_ARR_CATS_FMT);
            if (data != null && data.length() != 0) {
                String [] fmtCats = CSSInvokeMethodUtility.stringToArray(data);
                if (nCat < fmtCats.length)  
                    szCat = fmtCats[nCat]; 	
            }
        }
        else {
            data = m_pData.getProperty(CHDATA_ARR_LONGPERIODS);
            if (data != null && data.length() != 0) {
                longSeries = CSSInvokeMethodUtility.stringToArray(data);
                if (nCat < longSeries.length)  
                    szCat = longSeries[nCat]; 	
            }
        }
        szTemp = HaveProperty(CHPROP_FLD_SERIES);
        // Series text appears only when the chart has a series field. Otherwise szSeries stays
        // empty, so the balloon has no series line.
        if (szTemp != null && szTemp.length() != 0) {
            if (nSeries >= m_arrSeries.length)
                return;
            szSeries = m_arrSeries[nSeries];	
            // look at formatted series
            data = m_pData.getProperty(CHDATA_ARR_SERIES_FMT);
            if (data != null && data.length() != 0) {
                fmtSeries = CSSInvokeMethodUtility.stringToArray(data);
                if (nSeries < fmtSeries.length)  
                    szSeries = fmtSeries[nSeries]; 	
            }	
        }	
        szData = FormatYAxisData(GetDataValue(nCat, nSeries, bY2), bY2, false);
        pChild1 = m_defn.getChild(CHIDX_AXIS_X);	
        szTitle = pChild1.getProperty(CHPROP_AXIS_TITLE);
        if (szTitle != null) {
            if (szCat.length() != 0 && szTitle.length() != 0) 
                szCat = (szTitle + ": ") + szCat;
        }
        pChild1 = m_defn.getChild(CHIDX_AXIS_Z);	
        szTitle = pChild1.getProperty(CHPROP_AXIS_TITLE);
        if (szSeries.length() != 0 && szTitle.length() != 0) 
            szSeries = (szTitle + ": ") + szSeries;
        if (szData.length() != 0) {
            // Multi data point charts label the value with its raw series name instead of the Y
            // axis title.
            if (IsMultiDataPt()) {
                szData = m_arrSeries[nSeries] + ": " + szData;
            }
            else {
                pChild1 = m_defn.getChild(bY2 ? CHIDX_AXIS_Y2 : CHIDX_AXIS_Y);	
                szTitle = pChild1.getProperty(CHPROP_AXIS_TITLE);
                if (szTitle.length() != 0 ) 
                    szData = (szTitle + ": ") + szData;
            }
        }

        if (szCat.length() + szSeries.length() + szData.length() + 64 < CBUF_SIZE) {
            if (szSeries.length() ==  0) {
                szBalloon.setValue(szCat + "\n"); 
            }
            else if (szCat.length() ==0) {
                szBalloon.setValue(szSeries + "\n");
            }

            else {
                // Inverted X and Z put the series line first.
                if (IsInvertXZ()) {
                    szBalloon.setValue(szSeries + "\n" + szCat + "\n");									
                }
                else {
                    szBalloon.setValue(szCat + "\n" + szSeries + "\n");									
                }
            }
            szBalloon.setValue(szBalloon.getValue() + szData);

        }		
    }

    /**
     * Boxes and unboxes the parsed value. Text that is not a number throws NumberFormatException,
     * which is why callers test for empty values first.
     */
    public double Str2Dbl(String str) {
        return new Double(str);
    }

    public int Str2Int(String str) {
        return new Integer(str);
    }



    /**
     * Chooses an axis step of 1, 2, 5 or 10 times a power of ten, so that dMax fits in at most 8
     * steps. For 350 the loop divides once (d = 10, dMax = 35); 35 exceeds 8 and 16 but fits 5 * 8
     * = 40, so the step is 50, giving 7 divisions. Zero or negative input returns 1.
     */
    public  double SubdivideAxis(double dMax)
    {
        double subvalues[] = {1, 2, 5, 10};

        double factor = 8;
        double step = subvalues[3];
        double d = 1;
        // Each pass scales dMax down by ten and records that power of ten in d, until dMax is at
        // most 80.
        while (dMax > step * factor) {
            d *= step;
            dMax /= step;
        }				
        for (int i = 0; i < 4; ++i) {
            if (dMax <= subvalues[i] * factor)
                return subvalues[i] * d;
        }
        return d;
    }


    /**
     * Splits s into exactly three parts; any other count returns false. The first two parts are
     * parsed as integers, with empty parts read as 0, and the third is looked up in ht as a key
     * whose value is cast to Integer.
     */
    public boolean UnscatterCat(String s, int nCat, int nSer, float fRadius, CSSHashtable ht)
    {
        CSSPropertySetEx a = null;
        String[] arrParts = null; 
        
        CSSInvokeMethodUtility util = new CSSInvokeMethodUtility();
        arrParts = util.stringToArray(s);

        if (arrParts.length != 3) 
            return false;
        int nIndex = 0;

        float fDx = arrParts[0].length() == 0 ? 0.0F : 
            new Integer(arrParts[0]).floatValue();
        int nDy =  arrParts[1].length() == 0 ? 0 : 
            new Integer(arrParts[1]).intValue();
        nIndex = (int) ((Integer) ht.get(arrParts[2])).longValue();


        return true;
    }

    /**
     * Replaces only the first occurrence of s1. For "Sales by %2" with s1 "%2" and s2 "Region" it
     * returns "Sales by Region"; if s1 is absent the text comes back unchanged.
     */
    public String SubstituteStr(String s, String s1, String s2)
    {
        String s4 = s;
        int i = s1.length();
        int j = s4.indexOf(s1);
        if (j >= 0) 
            s4 = s4.substring(0, j) + s2 + s4.substring(j + i);
        return s4;
    }

    /**
     * Indexes FunctionsArray directly by nPickList, not by pair slot. For an entry "Average(
     * Amount )" it stores Function "Average" and weight field "Amount". An entry with no "( "
     * clears the weight field to the empty string. An out-of-range index returns false and writes
     * nothing.
     */
    public boolean SetFunction(int nPickList, boolean bY2)
    {
        String szFunction = "";
        String szWtAvg = "";
        String[] arrFnxs = new String[0];
        CSSInvokeMethodUtility util;
        util = new CSSInvokeMethodUtility();
        String strProp = HaveProperty(CHPROP_ARR_FUNCTIONS);
        if (strProp.length() != 0) {
            arrFnxs = util.stringToArray(strProp);
        }
        if (nPickList < 0 || nPickList >= arrFnxs.length)
            return false;
        szFunction = arrFnxs[nPickList];	
        int nParen;
        // split "Function( WtAvgField )" into its two parts
        if ( (nParen = szFunction.indexOf("( ")) >= 0) {
            // The +2 skips the "( " separator itself, and the later cut at " )" drops the closing
            // part.
            szWtAvg = szFunction.substring(nParen + 2);
            szFunction = szFunction.substring(0, nParen);

            if ((nParen = szWtAvg.indexOf(" )")) >= 0) 
                szWtAvg = szWtAvg.substring(0, nParen);
        }
        m_defn.setProperty(bY2 ? CHPROP_FLD_WTAVG2 : CHPROP_FLD_WTAVG, szWtAvg);
        m_defn.setProperty(bY2 ? CHPROP_FUNCTION2 : CHPROP_FUNCTION, szFunction);
        return true;
    }

    /**
     * Rebuilds the X, Y and Z axis titles from the current picks, then fills the placeholders in
     * the chart title. The method does nothing unless at least one of the X, Y or Z field arrays
     * holds more than one pair. Multi data point charts are also skipped unless the X fields do. A
     * negative nPickList leaves the Y title as it is.
     */
    public void UpdateMFTitles(int nPickList)
    {
        String [] arrY = new String[0];
        String [] arrPicks = new String[0];
        String [] arrPeriods = new String[0];
        CSSStringRef strXlated = new CSSStringRef("");
        String  str = "";
        String  strXAxis = "";
        String strBuffer = "";
        String szY = "";
        String [] arrZAxis = new String[0];
        CSSPropertySetEx pAxis2 = null;
        CSSInvokeMethodUtility util;
        util = new CSSInvokeMethodUtility();
        String [] arrXAxis= new String[0];
        CSSPropertySetEx pAxis = null;
        CSSPropertySetEx pAxis1 = null;
        CSSPropertySetEx pAxis3 = null;
        str = HaveProperty(CHPROP_XARR_XAXISFIELDS);
        if (str.length() != 0)  
            arrXAxis = util.stringToArray(str);
        str = HaveProperty(CHPROP_XARR_YAXISFIELDS);
        if (str.length() != 0)  
            arrY = util.stringToArray(str);
        str = HaveProperty(CHPROP_XARR_ZAXISFIELDS);
        if (str.length() != 0)  
            arrZAxis = util.stringToArray(str);


        if (!IsMultiDataPt() || arrXAxis.length > 2) {
            if (arrXAxis.length > 2 || arrY.length > 2 || arrZAxis.length > 2) {
                pAxis = m_defn.getChild(CHIDX_AXIS_X);		
                pAxis1 = m_defn.getChild(CHIDX_AXIS_Y);
                pAxis2 = m_defn.getChild(CHIDX_AXIS_Y2);
                pAxis3 = m_defn.getChild(CHIDX_AXIS_Z);

                // With a period the X title is the display text of the current period. Because
                // GetStrXlation falls back to its input, an unlisted period shows as its raw
                // value.
                if (HaveProperty(CHPROP_PERIOD).length()  != 0) {
                    str = HaveProperty(CHPROP_XARR_PICKPERIODS);
                    if (str.length() != 0) {
                        arrPeriods = CSSInvokeMethodUtility.stringToArray(str);
                    }
                    GetStrXlation(new Vector(Arrays.asList(arrPeriods)), HaveProperty(CHPROP_PERIOD), strXlated);
                    strBuffer = strXlated.getValue();
                    pAxis.setProperty(CHPROP_TITLE, strBuffer);	
                }
                else {
                    strXAxis = HaveProperty(CHPROP_FLD_CATEGORY);
                    if (arrXAxis.length > 2 && strXAxis.length() != 0) {
                        GetStrXlation(new Vector(Arrays.asList(arrXAxis)), strXAxis, strXlated);
                        strBuffer = strXlated.getValue();
                        pAxis.setProperty(CHPROP_TITLE, strBuffer);	
                    }
                }
                if (nPickList >= 0) {
                    // Multi data point charts keep their Y title unchanged here.
                    if (IsMultiDataPt()) 
                        ;
                    else if (IsMultiYFields()) {
                        str = HaveProperty(CHPROP_XARR_PICKFUNCTIONS);
                        if (str.length() != 0)  
                            arrPicks = util.stringToArray(str);

                        // Without pick functions the Y title is the display text of the current
                        // data point field. Otherwise it is the odd-slot text of pick nPickList,
                        // applied only when non-empty.
                        if (arrPicks.length == 0) {
                            szY = HaveProperty(CHPROP_FLD_DATAPOINT);
                            if (szY.length() != 0) {
                                GetStrXlation(new Vector(Arrays.asList(arrY)), szY, strXlated);
                                strBuffer = strXlated.getValue();
                                pAxis1.setProperty(CHPROP_TITLE, strBuffer);	
                            }
                        }
                        else if (arrPicks.length > nPickList * 2 + 1) {
                            szY = arrPicks[nPickList * 2 + 1];
                            if (szY.length() != 0) {
                                strBuffer = arrPicks[nPickList * 2 + 1];
                                pAxis1.setProperty(CHPROP_TITLE, strBuffer);	
                            }
                        }
                    }
                }
                if (arrZAxis.length > 2) {
                    szY = HaveProperty(CHPROP_FLD_SERIES);
                    if (szY.length() != 0) {
                        GetStrXlation(new Vector(Arrays.asList(arrZAxis)), szY, strXlated);
                        strBuffer = strXlated.getValue();
                        pAxis3.setProperty(CHPROP_TITLE, strBuffer);	
                    }
                }
                // The chart title's placeholders are filled in the order %3, %1, %2. %3 takes the
                // Y2 title in a combo chart; otherwise it takes the Z title, and only when that
                // title is non-empty.
                strBuffer = HaveProperty(CHPROP_TITLE);
                if (IsCombo()) {
                    szY = pAxis2.getProperty(CHPROP_TITLE);
                    strBuffer = SubstituteStr(strBuffer, "%3", szY);
                } else {
                    szY = pAxis3.getProperty(CHPROP_TITLE);
                    str = strBuffer;
                    if (szY != null && szY.length() != 0)
                        strBuffer = SubstituteStr(str, "%3", szY);


                }
                szY = pAxis1.getProperty(CHPROP_TITLE);
                strBuffer = SubstituteStr(strBuffer,"%1",szY);
                szY =  pAxis.getProperty(CHPROP_TITLE);
                strBuffer = SubstituteStr(strBuffer, "%2", szY);
                // The substituted text replaces the Title property, so placeholders filled here
                // are no longer present for later calls.
                m_defn.setProperty(CHPROP_TITLE, strBuffer);
            }
        }				
    }

    /**
     * Each array is replaced only when its property is non-empty; otherwise the previous array, or
     * null, stays in place.
     */
    public void UpdateDataArrays() {
        String str = "";
        CSSInvokeMethodUtility util;
        util = new CSSInvokeMethodUtility();
        str =  m_pData.getProperty(CHDATA_ARR_CATS);
        if (str != null && str.length() != 0)  
            m_arrCats = util.stringToArray(str);
        str =  m_pData.getProperty(CHDATA_ARR_SERIES);
        if (str != null && str.length() != 0)  
            m_arrSeries = util.stringToArray(str);	
    }

    public boolean UseDynamicColors()
    {
        String b = "";
        // Reads m_defn directly, so the null check stands in for HaveProperty's empty-string
        // default.
        String strProp = m_defn.getProperty(CHPROP_B_DYNAMICCOLORS);
        return (strProp != null && strProp.length() != 0 && IsStrTrue(strProp));
    }

}
