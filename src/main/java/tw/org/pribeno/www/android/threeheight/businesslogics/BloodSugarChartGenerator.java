/*
 * Builds two HTML pages for a blood-sugar chart: a per-day maximum/minimum history chart and a
 * chart of before/after-meal reading pairs. The constructor prepares a chart style, line styles
 * and one reference line at 100. It then calls refreshChart, which turns the readings into
 * day-indexed point arrays with getBSChartData and x-axis labels with getDateLabels. Both go into
 * DrawChart calls that are spliced into HTML templates read from the app's assets, chosen by
 * screen orientation and default locale. Results are computed once and read back through the two
 * getters.
 */
package tw.org.pribeno.www.android.threeheight.businesslogics;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import tw.com.draveria.R;
import tw.org.pribeno.www.android.threeheight.entities.BloodSugarEntity;
import tw.org.pribeno.www.android.threeheight.views.LabelMode;
import tw.org.pribeno.www.android.utils.ItriDateTime;
import tw.org.pribeno.www.android.utils.ItriDateTimeUtil;
import tw.org.pribeno.www.android.utils.ItriStringUtil;

public class BloodSugarChartGenerator {

    private final static String TAG = "BloodSugarChartGenerator";
    /**
     * Readings to plot. Days are found by comparing each reading's calendar date only with the
     * previous reading's, so a list out of time order splits one day into several points.
     */
    private List<BloodSugarEntity> ds;

    private Context ctx;

    private ItriDateTime start;
    private ItriDateTime end;
    private LabelMode labelMode;

    private int height;
    private int wwidth;

    /**
     * Returns the history page built in the constructor: the whole HTML asset with the DrawChart
     * call handed to insertAt at the position of its last closing script tag.
     */
    public String getHistoryChartScript() {
        return historyChartScript;
    }

    /**
     * Same as getHistoryChartScript but for the before/after-meal chart.
     */
    public String getMealBADiffChartScript() {
        return mealBADiffChartScript;
    }

    private String historyChartScript;
    private String mealBADiffChartScript;


    /**
     * Index 0 styles the two history series (daily maximum, then minimum), index 1 the meal
     * chart's series; each is inserted as text into its DrawChart call.
     */
    private String[] linesStyle = new String[2];
    private String chartStyle = "";

    private String assistLines = "";
    private String alarmColor = "#ff0000";
    /**
     * Screen orientation, read in the constructor to pick the chart style and read again in
     * refreshChart to pick the templates.
     */
    int orient;

    public BloodSugarChartGenerator(List<BloodSugarEntity> ds, Context ctx,
                                    ItriDateTime start, ItriDateTime end, LabelMode labelMode, int height, int wwidth) {
        this.ds = ds;
        this.ctx = ctx;
        this.start = start;
        this.end = end;
        this.labelMode = labelMode;

        this.height = height;
        this.wwidth = wwidth;

        // Series names come from string resources, so the legend follows the app's language.
        linesStyle[0] =
                "[{'name':'" + ctx.getResources().getString(R.string.maximum) + "', 'color':'#0a875d', 'width':2, 'dotSize':0}" +
                        ", {'name':'" + ctx.getResources().getString(R.string.minimum) + "', 'color':'#595c00', 'width':2, 'dotSize':0}" +
                        "]";
        linesStyle[1] =
                "[{'name':'" + ctx.getResources().getString(R.string.strGLUname) + "', 'color':'#0a875d', 'width':2, 'dotSize':0}" +
                        "]";

        // Portrait uses a smaller background and legend, with a y step of 20 when there are
        // readings and 50 when the list is empty; landscape always uses 20.
        Configuration conf = ctx.getResources().getConfiguration();
        orient = conf.orientation;
        if (orient != Configuration.ORIENTATION_LANDSCAPE) {
            chartStyle = "{'bgImage':'chart_bd.png', 'width':@width, 'height':@heigh, 'axisX':20, 'axisY':10, 'labelColor':'#808080', 'verticalSegmentLineColor':'#ffffff', 'axisYStep':@axisYStep, 'topBorder':10, 'legendSize':8, 'axisXStep':20}";
            if (ds.size() > 0) {
                chartStyle = chartStyle.replace("@axisYStep", "20");
            } else {
                chartStyle = chartStyle.replace("@axisYStep", "50");
            }
        } else {
            chartStyle = "{'bgImage':'chart_bdgreen_big.png', 'width':@width, 'height':@heigh, 'axisX':40, 'axisY':5, 'labelColor':'#808080', 'verticalSegmentLineColor':'#ffffff', 'axisYStep':20, 'topBorder':10, 'legendSize':20, 'axisXStep':20}";
        }

        // Must run after chartStyle is chosen and before refreshChart copies chartStyle into both
        // commands, so the style's own @width and @heigh are already resolved by then.
        setScreenSizeToChartStyle();

        // One horizontal reference line at value 100 drawn in alarmColor, shared by both charts.
        assistLines = "[{'value':@value1, 'color':'@alarmColor'}]";

        assistLines = assistLines.replace("@value1", "100");
        assistLines = assistLines.replace("@alarmColor", alarmColor);


        // Both pages are built here, so the getters return finished HTML as soon as the object
        // exists; new data or a new orientation needs a new instance.
        refreshChart();
    }

    private void refreshChart() {

        String xLabels = getDateLabels(start, end, labelMode);
        BSStatistics stc = new BSStatistics();

        // Only the first two entries of the returned array are filled.
        String[] linesValue = getBSChartData(start, end, stc);    //linesValue[0] for history, linesValue[1] for meal before/after

        // Placeholders are replaced one at a time in this order, and @heigh is replaced before
        // @width; chartStyle has no placeholders left by now, so inserting it first does not feed
        // later replacements.
        String jsHistoryCommand = "DrawChart(@chartStyle, @xLabels, @linesValue, @linesStyle, @assistLine, @heigh, @width);";

        jsHistoryCommand = jsHistoryCommand.replace("@chartStyle", chartStyle).replace("@xLabels", xLabels);
        jsHistoryCommand = jsHistoryCommand.replace("@linesValue", linesValue[0]);
        jsHistoryCommand = jsHistoryCommand.replace("@linesStyle", linesStyle[0]);
        jsHistoryCommand = jsHistoryCommand.replace("@assistLine", assistLines);
        jsHistoryCommand = jsHistoryCommand.replace("@heigh", "" + height);
        jsHistoryCommand = jsHistoryCommand.replace("@width", "" + wwidth);

        Log.d(TAG, "jsHistoryCommand=" + jsHistoryCommand);

        // The meal call takes five arguments, without the height and width that the history call
        // passes.
        String jsMealBADiffCommand = "DrawChart(@chartStyle, @xLabels, @linesValue, @linesStyle, @assistLine);";
        jsMealBADiffCommand = jsMealBADiffCommand.replace("@chartStyle", chartStyle).replace("@xLabels", xLabels);
        jsMealBADiffCommand = jsMealBADiffCommand.replace("@linesValue", linesValue[1]);
        jsMealBADiffCommand = jsMealBADiffCommand.replace("@linesStyle", linesStyle[1]);
        jsMealBADiffCommand = jsMealBADiffCommand.replace("@assistLine", assistLines);


        String historyhtml;
        String mealBADiffhtml;

        Configuration conf = ctx.getResources().getConfiguration();
        orient = conf.orientation;

        // Portrait uses Chart00/Chart2 and landscape the big variants; zh-CN and English locales
        // get their own files, while zh-TW and any other locale keep the default pair assigned
        // before the checks.
        if (orient != Configuration.ORIENTATION_LANDSCAPE) {
            historyhtml = getPureHtml("Chart00.html");
            mealBADiffhtml = getPureHtml("Chart2.html");
            if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW")) {
                historyhtml = getPureHtml("Chart00.html");
                mealBADiffhtml = getPureHtml("Chart2.html");
            } else if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN")) {
                historyhtml = getPureHtml("Chart00_zh_cn.html");
                mealBADiffhtml = getPureHtml("Chart2_zh_cn.html");
            } else if (Locale.getDefault().getLanguage().equals("en")) {
                historyhtml = getPureHtml("Chart00_en_us.html");
                mealBADiffhtml = getPureHtml("Chart2_en_us.html");
            }
        } else {
            historyhtml = getPureHtml("Chart00big.html");
            mealBADiffhtml = getPureHtml("Chart2big.html");
            if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW")) {
                historyhtml = getPureHtml("Chart00big.html");
                mealBADiffhtml = getPureHtml("Chart2big.html");
            } else if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN")) {
                historyhtml = getPureHtml("Chart00big_zh_cn.html");
                mealBADiffhtml = getPureHtml("Chart2big_zh_cn.html");
            } else if (Locale.getDefault().getLanguage().equals("en")) {
                historyhtml = getPureHtml("Chart00big_en_us.html");
                mealBADiffhtml = getPureHtml("Chart2big_en_us.html");
            }
        }

        // If an asset could not be read, getPureHtml returned an empty string and lastIndexOf
        // gives -1; that index is passed to insertAt as is.
        int historyLastIdx = historyhtml.lastIndexOf("</script>");
        historyhtml = ItriStringUtil.insertAt(historyLastIdx, historyhtml, jsHistoryCommand);
        historyChartScript = historyhtml;

        int mealBADiffLastIdx = mealBADiffhtml.lastIndexOf("</script>");
        mealBADiffhtml = ItriStringUtil.insertAt(mealBADiffLastIdx, mealBADiffhtml, jsMealBADiffCommand);
        mealBADiffChartScript = mealBADiffhtml;
    }


    /**
     * Reads a whole asset as text. The buffer is sized by available() and filled by one read, and
     * the bytes are decoded with the platform default charset. On IOException the stack trace is
     * printed and an empty string is returned, so callers get no template content rather than an
     * exception.
     */
    private String getPureHtml(String fileName) {
        String html = "";
        AssetManager assetManager = ctx.getAssets();
        try {
            InputStream input = assetManager.open(fileName);
            int size = input.available();
            byte[] buffer = new byte[size];
            input.read(buffer);
            input.close();
            html = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return html;
    }

    /**
     * Each point is [x, value, color], where x is the day index from getXposition. linesValue[0]
     * holds the daily maximum and minimum series, and linesValue[1] holds the before-meal and
     * after-meal values of at most one complete pair per day. A day's points are written only when
     * the first reading of a later day arrives, or after the loop for the last day.
     */
    private String[] getBSChartData(ItriDateTime start, ItriDateTime end, BSStatistics bStc) {
        String[] linesValue = new String[4];

        StringBuilder sbLine1 = new StringBuilder();
        StringBuilder sbLine2 = new StringBuilder();
        StringBuilder sbLine3 = new StringBuilder();
        StringBuilder sbLine4 = new StringBuilder();

        Date prvTime = new Date();
        // The sentinels -10000 and 10000 mean no reading yet; for an empty list they keep the
        // final branch from writing any point, leaving [[],[]] in both results.
        int dayMax = -10000;
        int dayMin = 10000;
        int dayMaxPrv = -10000;
        int dayMinPrv = 10000;

        double positon = 0.0D;
        double prePosition = 0.0D;

        int row = 0;
        int cnt = 0, cnt2 = 0;
        int pairtype = 0;
        // Color attached to a pair whose before-meal value is above its after-meal value; other
        // pairs carry an empty color.
        String invColor = "#10FF10";

        BSPair lastPair = new BSPair();
        // Pairs of the day being read, keyed by the even before-meal type id and cleared at each
        // day change.
        HashMap<Integer, BSPair> dayPair = new HashMap<Integer, BSPair>();

        lastPair.BeforeValue = 0;
        lastPair.AfterValue = 0;
        lastPair.type = 0;
        // The deprecated Date constructor adds 1900 to the year, so this is February 1, 3800,
        // later than any reading; the first complete pair therefore passes the before() test
        // below.
        lastPair.AfterTime = new Date(1900, 1, 1);
        lastPair.BeforeTime = new Date(1900, 1, 1);

        boolean sameDay = false;

        sbLine1.append("[");
        sbLine2.append("[");
        sbLine3.append("[");
        sbLine4.append("[");

        for (BloodSugarEntity current : ds) {

            Date bsTime = current.getRecordTime();
            positon = getXposition(start, new ItriDateTime(bsTime));

            // The first reading sets the previous time to itself, so it counts as the same day and
            // starts the day's max and min.
            if (row == 0) {
                prvTime = bsTime;
                dayMax = current.getConsistency();
                dayMin = current.getConsistency();
                positon = getXposition(start, new ItriDateTime(bsTime));
                prePosition = positon;
            }

            // Calendar-day comparison through the deprecated getters, which use the default time
            // zone.
            if (bsTime.getYear() == prvTime.getYear() &&
                    bsTime.getMonth() == prvTime.getMonth() &&
                    bsTime.getDate() == prvTime.getDate()) {

                if (current.getConsistency() > dayMax) {
                    dayMax = current.getConsistency();
                }

                if (current.getConsistency() < dayMin) {
                    dayMin = current.getConsistency();
                }
                sameDay = true;
            } else {
                // A new day: max and min restart from this reading, and the finished day is
                // written from the values saved at the previous reading, placed at that reading's
                // x position.
                dayMax = current.getConsistency();
                dayMin = current.getConsistency();
                // cnt counts points already written, so commas go only between elements.
                if (cnt > 0) {
                    sbLine1.append(",");
                    sbLine2.append(",");
                }
                // Example: 100 at 08:00 and 140 at 10:00 on day 0, then a reading on day 1: at the
                // day-1 reading this writes [0.0,140,' '] and [0.0,100,' '].
                sbLine1.append("[" + Double.toString(prePosition) + "," + Integer.toString(dayMaxPrv) + ",' ']");
                sbLine2.append("[" + Double.toString(prePosition) + "," + Integer.toString(dayMinPrv) + ",' ']");

                cnt++;
                sameDay = false;

                if (bsTime.getDay() > 12) {
                }

                // Picks from the finished day the complete pair (both values nonzero) with the
                // earliest after-meal time; a later candidate replaces lastPair only if its after
                // time is earlier still.
                lastPair.BeforeValue = 0;
                lastPair.AfterValue = 0;
                lastPair.type = 0;
                lastPair.AfterTime = new Date(1900, 1, 1);
                lastPair.BeforeTime = new Date(1900, 1, 1);

                for (BSPair pair : dayPair.values()) {
                    if (pair.BeforeValue != 0 && pair.AfterValue != 0
                            && pair.AfterTime.before(lastPair.AfterTime)
                            ) {
                        lastPair = pair;
                    }
                }

                // Only a complete pair gives a meal point; a day without one adds nothing, so x
                // positions in the meal series can skip days.
                if (lastPair.BeforeValue != 0 && lastPair.AfterValue != 0) {
                    if (cnt2 > 0) {
                        sbLine3.append(",");
                        sbLine4.append(",");
                    }
                    String color;
                    if (lastPair.BeforeValue > lastPair.AfterValue) {
                        color = invColor;
                    } else {
                        color = "";
                    }
                    sbLine3.append("[" + Double.toString(prePosition) + "," + Integer.toString(lastPair.BeforeValue) + ",'" + color + "']");
                    sbLine4.append("[" + Double.toString(prePosition) + "," + Integer.toString(lastPair.AfterValue) + ",'" + color + "']");
                    cnt2++;
                }
                // Cleared here, before the current reading is added below, so this reading never
                // joins the day it just closed.
                dayPair.clear();
            }

            // Types 72 to 79 are meal readings; any other type only affects the daily max and min.
            if (current.getTypeId() == 72 || current.getTypeId() == 74 || current.getTypeId() == 76 || current.getTypeId() == 78 ||
                    current.getTypeId() == 73 || current.getTypeId() == 75 || current.getTypeId() == 77 || current.getTypeId() == 79) {

                // An even type id and the odd id after it form one before/after pair
                if (current.getTypeId() == 72 || current.getTypeId() == 74 || current.getTypeId() == 76 || current.getTypeId() == 78) {
                    pairtype = current.getTypeId();
                } else if (current.getTypeId() == 73 || current.getTypeId() == 75 || current.getTypeId() == 77 || current.getTypeId() == 79) {
                    pairtype = current.getTypeId() - 1;
                }

                // A later reading of the same role on the same day overwrites the earlier value
                // and time in the pair.
                if (dayPair.containsKey(pairtype)) {
                    BSPair thisPair = dayPair.get(pairtype);
                    if (pairtype == current.getTypeId()) {
                        thisPair.BeforeTime = bsTime;
                        thisPair.BeforeValue = current.getConsistency();
                    } else {
                        thisPair.AfterTime = bsTime;
                        thisPair.AfterValue = current.getConsistency();
                    }
                    dayPair.remove(pairtype);
                    dayPair.put(pairtype, thisPair);
                } else {
                    BSPair thisPair = new BSPair();
                    thisPair.type = pairtype;
                    if (pairtype == current.getTypeId()) {
                        thisPair.BeforeTime = bsTime;
                        thisPair.BeforeValue = current.getConsistency();
                    } else {
                        thisPair.AfterTime = bsTime;
                        thisPair.AfterValue = current.getConsistency();
                    }
                    dayPair.put(pairtype, thisPair);
                }
            }
            // Saves this reading's time, running max/min and position, so a day change at the next
            // reading can write them out.
            prvTime = bsTime;

            dayMinPrv = dayMin;
            dayMaxPrv = dayMax;
            prePosition = positon;
            row++;

        }  //end foreach

        // sameDay is true when the last reading shared a day with the one before it or was the
        // only reading, so that day's max/min and pairs are still unwritten.
        if (sameDay) {
            if (cnt > 0) {
                sbLine1.append(",");
                sbLine2.append(",");
            }
            // positon equals prePosition here, both being the last reading's x position.
            sbLine1.append("[" + Double.toString(positon) + "," + Integer.toString(dayMax) + ",' ']");
            sbLine2.append("[" + Double.toString(positon) + "," + Integer.toString(dayMin) + ",' ']");


            lastPair = new BSPair();
            lastPair.BeforeValue = 0;
            lastPair.AfterValue = 0;
            lastPair.type = 0;
            lastPair.AfterTime = new Date(1900, 1, 1);
            lastPair.BeforeTime = new Date(1900, 1, 1);
            for (BSPair pair : dayPair.values()) {
                if (pair.BeforeValue != 0 && pair.AfterValue != 0
                        && pair.AfterTime.before(lastPair.AfterTime)
                        ) {
                    lastPair = pair;
                }
            }

            if (lastPair.BeforeValue != 0 && lastPair.AfterValue != 0) {
                if (cnt2 > 0) {
                    sbLine3.append(",");
                    sbLine4.append(",");
                }
                String color;
                if (lastPair.BeforeValue > lastPair.AfterValue) {
                    color = invColor;
                } else {
                    color = "";
                }
                sbLine3.append("[" + Double.toString(prePosition) + "," + Integer.toString(lastPair.BeforeValue) + ",'" + color + "']");
                sbLine4.append("[" + Double.toString(prePosition) + "," + Integer.toString(lastPair.AfterValue) + ",'" + color + "']");
                cnt2++;
            }
        } else {
            // The last reading opened a new day on its own; its value was copied into the Prv
            // variables at the end of the loop.
            if (cnt > 0) {
                sbLine1.append(",");
                sbLine2.append(",");
            }
            if (dayMaxPrv != -10000) {
                sbLine1.append("[" + Double.toString(prePosition) + "," + Integer.toString(dayMaxPrv) + ",' ']");
            }
            if (dayMinPrv != 10000) {
                sbLine2.append("[" + Double.toString(prePosition) + "," + Integer.toString(dayMaxPrv) + ",' ']");
            }
        }
        sbLine1.append("]");
        sbLine2.append("]");
        sbLine3.append("]");
        sbLine4.append("]");
        // Each result is an array of two series, for example [[[0.0,140,' ']],[[0.0,100,' ']]].
        linesValue[0] = "[" + sbLine1.toString() + "," + sbLine2.toString() + "]";
        linesValue[1] = "[" + sbLine3.toString() + "," + sbLine4.toString() + "]";
        return linesValue;

    }

    /**
     * Day index of a reading: whole days in the span from startDay, rounded down. Example: a span
     * of 2000 minutes gives floor(2000/1440) = 1, and a span of -1 minute gives -1, since floor
     * rounds toward minus infinity.
     */
    private double getXposition(ItriDateTime startDay, ItriDateTime recordDay) {
        Long spn = ItriDateTimeUtil.diffMinutes(startDay.getJavaDate(), recordDay.getJavaDate());
        double dayMinutes = 24.0D * 60.0D;
        double result = Math.floor(spn / dayMinutes);

        return result;
    }

    /**
     * Builds one quoted label per day from start to end inclusive, so the label index matches the
     * day index from getXposition; the 1st through the 7th gives seven labels. Days that show no
     * text get an empty label ''.
     */
    private String getDateLabels(ItriDateTime start, ItriDateTime end, LabelMode mode) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");

        int i = 0;
        // prvMon starts at 0, so the first day that shows a label gets the MM/dd form unless
        // getMonth returns 0 for it; after that, MM/dd appears only when the month changes.
        int prvMon = 0;
        while (start.getJavaDate().getTime() <= end.getJavaDate().getTime()) {

            if (i > 0) {
                sb.append(",");
            }

            sb.append("'");
            switch (mode) {
                case Day:
                    if (start.getMonth() != prvMon) {
                        sb.append(start.toString("MM/dd"));
                        prvMon = start.getMonth();
                    } else {
                        sb.append(start.toString("dd"));
                    }
                    break;
                case Week:
                    // Week mode labels Sundays only, as getDay returns 0 for Sunday.
                    if (start.getJavaDate().getDay() == 0) {
                        if (start.getMonth() != prvMon) {
                            sb.append(start.toString("MM/dd"));
                            prvMon = start.getMonth();
                        } else {
                            sb.append(start.toString("dd"));
                        }
                    }
                    break;
                case Month:
                    // Month mode labels only the first day of each month, always as MM/dd.
                    if (start.getJavaDate().getDate() == 1) {
                        sb.append(start.toString("MM/dd"));
                    }
                    break;
                case NextDay:
                    // NextDay labels every second day counted from start, by loop index.
                    if (i % 2 == 0) {
                        if (start.getMonth() != prvMon) {
                            sb.append(start.toString("MM/dd"));
                            prvMon = start.getMonth();
                        } else {
                            sb.append(start.toString("dd"));
                        }
                    }
                    break;
            }
            sb.append("'");
            start = start.addDays(1);
            i++;
        }

        sb.append("]");
        return sb.toString();
    }

    private void setScreenSizeToChartStyle() {
        chartStyle = chartStyle.replace("@width", "" + wwidth);
        chartStyle = chartStyle.replace("@heigh", "" + height);
    }


}
