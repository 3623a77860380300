// Stands in for cn.goso.utility.DateTools, the date-helper library that DateHelper extends; only
// the member DateHelper calls.
package cn.goso.utility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTools {

    /** The current local date and time in pattern, e.g. "yyyy-MM-dd" gives "2014-05-06". */
    public static String getNowDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
